// Stand-in for the XFrame xdataset library class xdataset.XDataSet (no registry serves it).
// Only the members web/xframe and XRequest call, and those they use. Wire form (made for this stand-in):
// UTF-8 text, one item per line, fields split by TAB; backslash, TAB, LF and CR in a field are written \\ \t \n \r.
//   H <name> <value>                  header. Request: tmip, scrnno, txkey, usrheader, txheader, txmapid, txcode.
//                                     Response: usrheader, errcode, errmsg, msgcode, msg.
//   D <dataset> <column>...           starts a dataset (the same name again adds records to it)
//   R <status> <recordkey> <value>... record of the last D; status I (insert), U (update), D (delete) or empty
// Getters read the received data; setters build the data to send.
package xdataset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import xdataset.exception.XDataException;

/** XFrame 화면과 주고받는 헤더와 데이터셋. */
public class XDataSet {

	private final Map<String, String> inHeader = new LinkedHashMap<>();
	private final Map<String, Data> in = new LinkedHashMap<>();
	private final Map<String, String> outHeader = new LinkedHashMap<>();
	private final Map<String, Data> out = new LinkedHashMap<>();
	private HttpServletResponse response;

	/** 받은 글을 읽는다. */
	public XDataSet(Reader reader) throws IOException, XDataException {
		read(reader);
	}

	/** 요청 본문을 읽고, 응답을 돌려줄 곳으로 둔다. */
	public XDataSet(HttpServletRequest request, HttpServletResponse response) throws IOException, XDataException {
		this(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8));
		this.response = response;
	}

	/** 받은 헤더 값을 돌려준다. 없으면 null. */
	public String getHeader(String name) {
		return inHeader.get(name);
	}

	/** 보낼 헤더 값을 설정한다. */
	public void setHeader(String name, String value) {
		outHeader.put(name, value);
	}

	public String getTerminalIpAddress() {
		return getHeader("tmip");
	}

	public String getScreenNo() {
		return getHeader("scrnno");
	}

	public String getTransactionKey() {
		return getHeader("txkey");
	}

	public String getUserHeader() {
		return getHeader("usrheader");
	}

	public String getTransactionHeader() {
		return getHeader("txheader");
	}

	public String getTransactionMapId() {
		return getHeader("txmapid");
	}

	public String getTransactionCode() {
		return getHeader("txcode");
	}

	/** 보낼 사용자 헤더를 설정한다. */
	public void setUserHeader(String userHeader) throws XDataException {
		setHeader("usrheader", userHeader);
	}

	/** 보낼 오류 코드와 메시지를 설정한다. */
	public void setErrorMessage(String code, String message) {
		setHeader("errcode", code);
		setHeader("errmsg", message);
	}

	/** 보낼 메시지 코드와 메시지를 설정한다. */
	public void setMessage(String code, String message) {
		setHeader("msgcode", code);
		setHeader("msg", message);
	}

	/** 받은 데이터셋 이름들을 돌려준다. */
	public String[] getDataSetNamesArray() {
		return in.keySet().toArray(new String[0]);
	}

	/** 받은 데이터셋의 컬럼 이름들을 돌려준다. 없는 데이터셋이면 빈 배열. */
	public String[] getColumnNamesArray(String dataSet) {
		Data data = in.get(dataSet);
		return data == null ? new String[0] : data.columns.toArray(new String[0]);
	}

	/** 받은 데이터셋의 레코드 수를 돌려준다. */
	public int getRecordCount(String dataSet) throws XDataException {
		Data data = in.get(dataSet);
		if (data == null) {
			throw new XDataException("No dataset [" + dataSet + "]");
		}
		return data.records.size();
	}

	public String getRecordKey(String dataSet, int row) throws XDataException {
		return inRecord(dataSet, row).key;
	}

	public boolean isInsertRecord(String dataSet, int row) throws XDataException {
		return "I".equals(inRecord(dataSet, row).status);
	}

	public boolean isUpdateRecord(String dataSet, int row) throws XDataException {
		return "U".equals(inRecord(dataSet, row).status);
	}

	public boolean isDeleteRecord(String dataSet, int row) throws XDataException {
		return "D".equals(inRecord(dataSet, row).status);
	}

	/** 받은 레코드의 컬럼 값을 돌려준다. */
	public String getData(String dataSet, String column, int row) throws XDataException {
		return inRecord(dataSet, row).values.get(column);
	}

	/** 보낼 레코드의 키를 설정한다. */
	public void setRecordKey(String dataSet, int row, String key) throws XDataException {
		outData(dataSet).record(row).key = key;
	}

	/** 보낼 레코드의 컬럼 값을 설정한다. */
	public void setData(String dataSet, String column, int row, String value) throws XDataException {
		Data data = outData(dataSet);
		data.columns.add(column);
		data.record(row).values.put(column, value);
	}

	/** 보낼 데이터셋 부분을 글로 돌려준다. */
	public String getXDataSetOutputDataString() {
		return text(out);
	}

	/** 보낼 헤더와 데이터셋을 글로 돌려준다. */
	public String returnStringData() {
		return text(outHeader, out);
	}

	/** 아직 보내지 않은 레코드를 글로 돌려주고 보낸 것으로 친다. */
	public String returnStringPartData() {
		String part = text(out);
		for (Data data : out.values()) {
			data.records.clear();
		}
		return part;
	}

	/** 헤더와 데이터셋을 응답으로 쓴다. */
	public void returnData() throws IOException {
		write(returnStringData());
	}

	/** 아직 보내지 않은 레코드를 응답으로 쓰고 내보낸다. */
	public void returnPartData() throws IOException {
		write(returnStringPartData());
	}

	/** 받은 헤더와 데이터셋을 글로 돌려준다. */
	@Override
	public String toString() {
		return text(inHeader, in);
	}

	private void write(String text) throws IOException {
		response.setContentType("text/plain; charset=UTF-8");
		PrintWriter writer = response.getWriter();
		writer.write(text);
		writer.flush();
	}

	private Rec inRecord(String dataSet, int row) throws XDataException {
		Rec rec = in.containsKey(dataSet) ? in.get(dataSet).records.get(row) : null;
		if (rec == null) {
			throw new XDataException("No record " + row + " in dataset [" + dataSet + "]");
		}
		return rec;
	}

	private Data outData(String dataSet) {
		return out.computeIfAbsent(dataSet, k -> new Data());
	}

	private void read(Reader reader) throws IOException, XDataException {
		BufferedReader lines = new BufferedReader(reader);
		Data data = null;
		String[] columns = null;
		int lineNo = 0;
		for (String line; (line = lines.readLine()) != null;) {
			lineNo++;
			if (line.isEmpty()) {
				continue;
			}
			String[] f = line.split("\t", -1);
			for (int i = 0; i < f.length; i++) {
				f[i] = unescape(f[i]);
			}
			if ("H".equals(f[0]) && f.length == 3) {
				inHeader.put(f[1], f[2]);
			} else if ("D".equals(f[0]) && f.length >= 2) {
				data = in.computeIfAbsent(f[1], k -> new Data());
				columns = Arrays.copyOfRange(f, 2, f.length);
				data.columns.addAll(Arrays.asList(columns));
			} else if ("R".equals(f[0]) && data != null && f.length == columns.length + 3) {
				Rec rec = data.record(data.records.size());
				rec.status = f[1];
				rec.key = f[2];
				for (int i = 0; i < columns.length; i++) {
					rec.values.put(columns[i], f[i + 3]);
				}
			} else {
				throw new XDataException("Bad XDataSet line " + lineNo + ": " + line);
			}
		}
	}

	private static String text(Map<String, String> header, Map<String, Data> sets) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : header.entrySet()) {
			line(sb, Arrays.asList("H", e.getKey(), e.getValue()));
		}
		return sb.append(text(sets)).toString();
	}

	private static String text(Map<String, Data> sets) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Data> e : sets.entrySet()) {
			List<String> fields = new ArrayList<>(Arrays.asList("D", e.getKey()));
			fields.addAll(e.getValue().columns);
			line(sb, fields);
			for (Rec rec : e.getValue().records.values()) {
				fields = new ArrayList<>(Arrays.asList("R", rec.status, rec.key));
				for (String column : e.getValue().columns) {
					fields.add(rec.values.get(column));
				}
				line(sb, fields);
			}
		}
		return sb.toString();
	}

	/** 필드를 TAB으로 이어 한 줄로 쓴다. null은 빈 글자. */
	private static void line(StringBuilder sb, List<String> fields) {
		for (int i = 0; i < fields.size(); i++) {
			String field = fields.get(i) == null ? "" : fields.get(i);
			if (i > 0) {
				sb.append('\t');
			}
			sb.append(field.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
		}
		sb.append('\n');
	}

	private static String unescape(String field) {
		StringBuilder sb = new StringBuilder(field.length());
		for (int i = 0; i < field.length(); i++) {
			char c = field.charAt(i);
			if (c == '\\' && i + 1 < field.length()) {
				char n = field.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 컬럼 이름과 행 번호별 레코드. */
	private static final class Data {
		final Set<String> columns = new LinkedHashSet<>();
		final Map<Integer, Rec> records = new TreeMap<>();

		Rec record(int row) {
			return records.computeIfAbsent(row, k -> new Rec());
		}
	}

	/** 상태, 키, 컬럼 값. */
	private static final class Rec {
		String status = "";
		String key = "";
		final Map<String, String> values = new HashMap<>();
	}
}
