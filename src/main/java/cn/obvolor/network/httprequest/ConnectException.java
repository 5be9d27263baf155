package cn.obvolor.network.httprequest;

/** The server could not be reached, or did not answer 200 (PostTextHttp's synchronous post). */
public class ConnectException extends RuntimeException {
	public ConnectException(String message) {
		super(message);
	}
}
