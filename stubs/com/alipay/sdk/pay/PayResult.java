/*
 * Stand-in for Alipay's payment SDK (not served by any registry): reads the result string
 * resultStatus={...};memo={...};result={...} that PayTask.pay returns.
 */
package com.alipay.sdk.pay;

public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={")) {
				resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf("}"));
			} else if (part.startsWith("result={")) {
				result = part.substring("result={".length(), part.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
