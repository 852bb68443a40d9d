package jp.co.pelrivio.userclockminuteago.utils;

public class CheckUtils {

	/**
	 * null判定
	 * @param strWork チェック対象文字列
	 * @return 空文字チェック。true→空文字
	 */
	public boolean isEmpty(String strWork) {
		if ((null == strWork) || (strWork.length() == 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 文字列長さチェック(バイト)
	 * @param strWork チェック対象文字列
	 * @param iMin チェック最小長
	 * @param iMax チェック最大長
	 * @return true→空文字または範囲内
	 */
	public boolean checkLength(String strWork, int iMin, int iMax) {
		// Length is counted in bytes of the platform default charset, so a multibyte character
		// counts as more than one.
		if (this.isEmpty(strWork) || (iMin <= strWork.getBytes().length) &&
									 (iMax >= strWork.getBytes().length)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 半角判定
	 * @param strWork チェック対象文字列
	 * @return true→半角
	 */
	public boolean checkHankaku(String strWork) {
		// True only when every char encodes to exactly one byte in the default charset, so empty
		// or null also passes.
		if (this.isEmpty(strWork) || (strWork.getBytes().length == strWork.length())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 半角数字判定
	 * @param strWork チェック対象文字列
	 * @return true→空文字または数字以外を含む
	 */
	public boolean checkHankakuNumeric(String strWork) {
		// The result is inverted: true means empty or containing a non-digit, false means all
		// digits.
		boolean ret = true;

		if (!this.isEmpty(strWork)){

			ret = false;

			for (int i = 0; i < strWork.length(); i++){
				if (strWork.charAt(i) < '0' || strWork.charAt(i) > '9'){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
}
