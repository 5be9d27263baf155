package cn.obvolor.authentication.server;

/*
 * Stand-in for the sign-in service's Parcelable AuthenticateInfo: the answer of a sign-in (status and
 * message; on success the account's nube number, mobile, nickname, token, uid and app type).
 */

import android.os.Parcel;
import android.os.Parcelable;

public class AuthenticateInfo implements Parcelable {

	private int status;
	private String message;
	private String nubeNumber;
	private String mobile;
	private String nickname;
	private String accessToken;
	private String uid;
	private String appType;

	public AuthenticateInfo() {
	}

	public AuthenticateInfo(int status, String message, String nubeNumber, String mobile, String nickname,
			String accessToken, String uid, String appType) {
		this.status = status;
		this.message = message;
		this.nubeNumber = nubeNumber;
		this.mobile = mobile;
		this.nickname = nickname;
		this.accessToken = accessToken;
		this.uid = uid;
		this.appType = appType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNubeNumber() {
		return nubeNumber;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getUid() {
		return uid;
	}

	public String getAppType() {
		return appType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(status);
		out.writeString(message);
		out.writeString(nubeNumber);
		out.writeString(mobile);
		out.writeString(nickname);
		out.writeString(accessToken);
		out.writeString(uid);
		out.writeString(appType);
	}

	public static final Parcelable.Creator<AuthenticateInfo> CREATOR = new Parcelable.Creator<AuthenticateInfo>() {
		@Override
		public AuthenticateInfo createFromParcel(Parcel in) {
			return new AuthenticateInfo(in.readInt(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AuthenticateInfo[] newArray(int size) {
			return new AuthenticateInfo[size];
		}
	};
}
