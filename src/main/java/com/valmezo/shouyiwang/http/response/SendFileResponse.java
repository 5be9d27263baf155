/*
 * Adds the uploaded file's details as a nested FileInfo object holding its address, thumbnail,
 * name and size, all strings. The size is kept as text, so callers must parse it if they need a
 * number.
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.http.BaseResponse;

/**
 * 发送附件响应（/IM/upload）
 */
public class SendFileResponse extends BaseResponse {
    private FileInfo data;

    public FileInfo getData() {
        return data;
    }

    public static class FileInfo {
        private String url;
        private String thumbnail;    // 缩略图
        private String fileName;
        private String fileSize;

        public String getUrl() {
            return url;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileSize() {
            return fileSize;
        }
    }
}
