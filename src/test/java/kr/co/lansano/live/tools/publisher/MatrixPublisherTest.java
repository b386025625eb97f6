/*
 * Fills an in-memory H2 database named cmdb with screen and call rows, runs MatrixPublisher.main
 * to write an .xls matrix for screens whose IDs start with ORDR, and reads the result back with
 * jxl. The schema comes from the resource /mxgen/cmdb_schema.sql. The mx_screen rows point into a
 * call chain in mx_call: app method, then manager method, then a DAO method with its SQL file,
 * statement and table.
 */
package kr.co.lansano.live.tools.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import jxl.Sheet;
import jxl.Workbook;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** cmdb 저장소의 화면/호출 정보로 컴포넌트 상호작용 매트릭스(.xls)를 쓰는 시험. */
class MatrixPublisherTest {

	@TempDir
	Path dir;

	@Test
	void writesMatrixSheet() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:cmdb;DB_CLOSE_DELAY=-1")) {
			RunScript.execute(con, new InputStreamReader(getClass().getResourceAsStream("/mxgen/cmdb_schema.sql"), "UTF-8"));
			Statement s = con.createStatement();
			// The CUST0001 screen does not match the ORDR prefix, so it must not add a row.
			s.execute("INSERT INTO mx_screen VALUES ('ORDR0001.xrw', 'order.js', 'ORDR0001.xml',"
					+ " 'shop.his.ord.orderapp.orderapi.OrderApp.placeOrder(kr.co.lansano.live.vo.ValueObject)', 'A1'),"
					+ " ('CUST0001.xrw', 'cust.js', 'CUST0001.xml', NULL, NULL)");
			s.execute("INSERT INTO mx_call VALUES"
					+ " ('A1', 1, 'shop.his.ord.ordermgr.ordermgt.OrderMgt.saveOrder(kr.co.lansano.live.vo.ValueObject)', 'M1', NULL, NULL, NULL),"
					+ " ('M1', 1, 'shop.his.ord.ordermgr.ordermgt.dao.OrderDAO.insertOrder(kr.co.lansano.live.vo.ValueObject)', NULL,"
					+ " 'order_sqls.xml', 'insertOrder', 'TB_ORDER')");
		}
		// MatrixPublisher 는 ./<파일이름>.xls 에 쓴다
		String name = Path.of("").toAbsolutePath().relativize(dir.resolve("matrix")).toString();

		MatrixPublisher.main(new String[] { name, "ORDR" });

		Workbook book = Workbook.getWorkbook(dir.resolve("matrix.xls").toFile());
		Sheet sheet = book.getSheet("ORDR");
		assertEquals("화면ID_화면명", sheet.getCell(0, 0).getContents());
		String[] row = new String[28];
		for (int c = 0; c < row.length; c++) {
			// Row index 2 is read as the data row. With getRows equal to 3, the sheet holds two
			// rows above it and exactly one data row, for ORDR0001.
			row[c] = sheet.getCell(c, 2).getContents();
		}
		// The screen ID loses its file extension. The app method's fully qualified name is split
		// into component, class and method columns.
		assertEquals("ORDR0001|order.js|ORDR0001|orderapp|OrderApp|placeOrder", String.join("|", row[0], row[3], row[4],
				row[5], row[6], row[7]));
		assertEquals("ordermgr|OrderMgt|saveOrder|OrderDAO|insertOrder", String.join("|", row[11], row[12], row[13],
				row[16], row[17]));
		assertEquals("order_sqls.xml|insertOrder|TB_ORDER", String.join("|", row[25], row[26], row[27]));
		assertEquals(3, sheet.getRows());
		// Closes the workbook, which releases the file it read.
		book.close();
	}
}
