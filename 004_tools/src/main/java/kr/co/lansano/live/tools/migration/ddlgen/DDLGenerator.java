package kr.co.lansano.live.tools.migration.ddlgen;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.tools.migration.ddlgen.impl.OracleDDLWriter;
import kr.co.lansano.live.tools.migration.ddlgen.meta.TableInfo;
import kr.co.lansano.live.transaction.datasource.DataSource;
import kr.co.lansano.live.vo.ValueObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * 소스 DB의 정보를 읽어서 대상 DBMS용 DDL을 생성하는 클래스 
 *
 */
public class DDLGenerator {
	
    private static final Logger logger = LoggerFactory.getLogger(DDLGenerator.class);
    
    private String sourceDB = null;
    private String targetDBName = null;
    private String schemaName = null;
    private String tableName = null;
    private String outFileName = null;
    private String granteeList = null;
    
	/** 
	 * 메인 동작이 실질적으로 실행되는 메소드
	 * @param args 커맨드라인 인자 
	 */
	public static void main(String[] args) {
    	// A configuration failure is only printed and startup continues; the data source lookup
    	// below depends on that configuration.
    	try {
    		ConfiguratorFactory.getInstance().getConfigurator();
    	} catch (ConfiguratorException e1) {
    		e1.printStackTrace();
    	}
		System.out.println("************************************************");		
		System.out.println("DDL 변환/생성기  v1.0");		
		System.out.println("Copyright(c) 예제소프트(EXS) 2008");
		System.out.println("Author : 홍길동 (author@mail.example)");		
		System.out.println("본 프로그램은 제작자 또는 예제소프트의 허가없이 임의로 배포 ");		
		System.out.println("또는 사용하실 수 없습니다.");		
		System.out.println("************************************************");
		System.out.println("소스 DBMS의 정보를 읽어서 대상 DBMS용 DDL을 자동 생성합니다.");
		System.out.println("");
		
		DDLGenerator ddlGenerator = new DDLGenerator(args);
		try {
			ddlGenerator.generateDLL();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 메인 커맨드 라인 인자가 설정되는 생성자.
	 * @param args 커맨드라인 인자 
	 */
	public DDLGenerator(String[] args) {
		parseArgument(args);
	}
	
	/** 
	 * 현재 설정된 정보를 이용하여 모든 DDL을 생성하여 파일에 쓰는 메소드
	 * @throws SQLException 데이터베이스 에러가 발생할 경우.
	 * @throws IOException 파일 I/O에러가 발생할 경우 
	 */
	public void generateDLL() throws SQLException, IOException {
		// An unsupported target aborts here with SQLException, before the output file is created.
		DDLWriter ddlWriter = buildDDLWriter(targetDBName);;

		// 파일 작성을 위한 Writer 객체 생성
		File outFile = new File(outFileName);
		// FileWriter truncates an existing output file, so a failed run still leaves that file
		// emptied or only partly written.
		BufferedWriter bw = new BufferedWriter(new FileWriter(outFile));

		
		// 소스 DB로 부터 DB접속하고 메타 정보를 빌드할 빌더 객체 생성
		DataSource ds = new DataSource();
		ds.setLookup(true);
		ds.setDsn(sourceDB);
		
		Connection con = null;
		try {
			con = ds.getConnection();
			MetaBuilder md = new MetaBuilder(con);
			// Grantee names are split on commas without trimming. "A, B" registers " B" with a
			// leading space, which will not match the catalog grantee.
			String[] grantees = granteeList == null ? new String[0] : granteeList.split(",");
			for (int i = 0; i < grantees.length; i++) {
				md.addGrantee(grantees[i]);
			}
			
			// Table 메타 정보 읽음
			ValueObject tableVO = md.getTables(schemaName, tableName);
			tableVO.dumpTable(logger, 100);
			for (int i = 0; i < tableVO.size(); i++) {
				String schem = tableVO.getString(i, MetaBuilder.SCHEM_NAME);
				String table = tableVO.getString(i, MetaBuilder.TABLE_NAME);
				System.out.println("Generating DDL for " + schem+"."+table);
				TableInfo tableInfo = md.getTableInfo(tableVO.getRowAsVo(i));
				// Per table the sections are always written in this order: table, comments,
				// indexes, grants.
				bw.write(ddlWriter.generateTableDDL(tableInfo));
				bw.write(ddlWriter.generateCommentDDL(tableInfo));
				bw.write(ddlWriter.generateIndexDDL(tableInfo));
				bw.write(ddlWriter.generateGrantDDL(tableInfo));
				bw.write("\n\n");
			}

		} finally {
			if (con != null) {
				con.close();
			}
			if (bw != null) {
				bw.close();
			}
		}
	}

	/**
	 * 커맨드라인 인자를 읽어 내부 속성에 세팅 
	 * @param args 커맨드 라인 인자
	 */
	protected void parseArgument(String[] args) {
		// Unknown arguments are ignored, and a repeated option overwrites the earlier value. An
		// option that is never given stays null.
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-sourcedb=")) {
				sourceDB = args[i].substring("-sourcedb=".length());
				System.out.println("Source DataSource: " + sourceDB);
			} else if (args[i].startsWith("-targetdb=")) {
				targetDBName = args[i].substring("-targetdb=".length());
				System.out.println("Target DBMS: " + targetDBName);
			} else if (args[i].startsWith("-schema=")) {
				schemaName = args[i].substring("-schema=".length());
			} else if (args[i].startsWith("-table=")) {
				tableName = args[i].substring("-table=".length());
			} else if (args[i].startsWith("-outfile=")) {
				outFileName = args[i].substring("-outfile=".length());
				System.out.println("DDL output File: " + outFileName);
			} else if (args[i].startsWith("-grantee=")){
				granteeList = args[i].substring("-grantee=".length());
				System.out.println("Grantee List: " + granteeList);
			}
		}
	}
	
	/** 
	 * 타겟 DBMS 명칭에 의거하여 적절한 DDLWriter 구현체 객체를 생성
	 * @param vendorName 대상 DBMS명
	 * @throws SQLException DBMS를 지원하지 않을 경우
	 */
	protected DDLWriter buildDDLWriter(String vendorName) throws SQLException {
		// Only the exact lowercase string "oracle" is accepted. "Oracle" or a missing -targetdb is
		// rejected.
		if ("oracle".equals(vendorName)) {
			return new OracleDDLWriter();
		} else {
			throw new SQLException(vendorName+" is not supported DBMS.");
		}
	}
}
