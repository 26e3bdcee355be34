package net.tsz.afinal.http;

/**
 * Stand-in for afinal's AjaxCallBack, written for this app: FinalHttp calls these on the main
 * thread. onSuccess gets the response body as a String; onFailure gets the error, the HTTP status
 * (0 when no response came) and a message.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
