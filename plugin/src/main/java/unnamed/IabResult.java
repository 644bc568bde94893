/*
 * Wraps an in-app billing response code with a readable message. Success means the code equals
 * IabHelper.BILLING_RESPONSE_RESULT_OK, and every other code counts as failure.
 */
package unnamed;

/**
 * アプリ内課金の結果. 応答コードとメッセージ（応答コードの説明を含む）.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// A null or blank message falls back to the code's description alone. Otherwise the
		// description is appended in parentheses after the message.
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		} else {
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
