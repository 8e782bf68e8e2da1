/*
 * Parses the raw payment string into status, result and memo. Unknown keys are skipped, and
 * missing keys stay null.
 */
package com.quabevia.pay.a;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The payment's raw answer, "resultStatus={9000};memo={…};result={…}", split into its parts.
 */
public class PayResult {
	/**
	 * Each part is key={value}. The lazy value ends at the first } that is followed by ;key={ or
	 * by the end, so braces inside a value survive. For example, memo={a}b};result={ok} gives memo
	 * a}b and result ok.
	 */
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = PART.matcher(rawResult);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			} else if ("memo".equals(m.group(1))) {
				memo = m.group(2);
			}
		}
	}

	/** "9000" paid, "8000" being confirmed, anything else not paid. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
