package cn.obvolor.datacenter.meetingmanage.data;

/** A terminal's video resolution: qvga, vga, 720p (hdpi), 1080p (xhdpi). */
public enum DeviceResolutionType {
	qvga, vga, hdpi, xhdpi
}
