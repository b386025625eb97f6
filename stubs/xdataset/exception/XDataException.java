// Stand-in for the XFrame xdataset library class xdataset.exception.XDataException (no registry serves it).
package xdataset.exception;

/** XDataSet 데이터 오류. */
public class XDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public XDataException(String message) {
		super(message);
	}
}
