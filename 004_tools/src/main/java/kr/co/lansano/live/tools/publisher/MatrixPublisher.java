/*
 * Builds an .xls sheet showing which components each screen calls, from database rows selected by
 * a screen-ID prefix. publish runs the base query and passes its rows to publishSheet, which
 * writes two header rows and calls publishRow once per base row. publishRow fills the screen, JS,
 * map and application columns, then publishMetrix follows each caller_id through the extended
 * query recursively, placing every callee in the column group chosen by getColumnType. Every cell
 * goes through publishColumn, which uses the shared PIVOT_COL array to skip a value already shown
 * in that column, while the field excel_idx holds the sheet row being written.
 */
package kr.co.lansano.live.tools.publisher;

import java.io.File;
import java.io.IOException;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import kr.co.lansano.live.dao.JdbcQueryDAO;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.query.SqlQuery;
import kr.co.lansano.live.query.SqlQueryPage;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 컴포넌트 상관관계를 보여주는 매트릭스를 엑셀 파일의 시트로 출력하는 도구입니다.
 * 다음의 데이터를 처리합니다.
 * 1. 매트릭스 기본 데이터 : 매트릭스의 왼쪽 부분에 해당하는 데이터로 각 화면에서 사용하는
 *    xrw, js, map 에 해당하는 데이터를 보여줍니다.
 * 2. 매트릭스 확장데이터  : 매트릭스의 오른쪽 부분에 해당하는 데이터로 각 caller_id 에 연속된
 *    callee를 보여줍니다.
 * </pre>
 */
public class MatrixPublisher extends JdbcQueryDAO implements Publisher {

    private static final Logger logger = LoggerFactory.getLogger(MatrixPublisher.class);
    
    /** Static Constants */
    // special columns
    private static final int COL_NULL          = -1;
    // matrix base colums
    private static final int COL_XRW           = 0;
    /**
     * Each index is the previous one plus the width of the previous group, so widening one group
     * shifts every later column; traced, they give JS 3, map 4, app 5, app-lib 8, mgr 11, mgr-util
     * 14, mgr-dao 16, lib 18, lib-util 21, lib-dao 23, SQL file 25, SQL ID 26, table 27, matching
     * the 28 header cells.
     */
    private static final int COL_JS            = COL_XRW + 3;
    private static final int COL_MAP           = COL_JS + 1;
    // matrix extend columns
    private static final int COL_APP           = COL_MAP + 1;
    /**
     * The numeric order of these types also sets the allowed call order, because publishMetrix
     * only draws a callee whose type is greater than its caller's.
     */
    private static final int COL_APP_LIB       = COL_APP + 3;
    private static final int COL_MGR           = COL_APP_LIB + 3;
    private static final int COL_MGR_UTIL      = COL_MGR + 3;
    private static final int COL_MGR_DAO       = COL_MGR_UTIL + 2;
    private static final int COL_LIB           = COL_MGR_DAO + 2;
    private static final int COL_LIB_UTIL      = COL_LIB + 3;
    private static final int COL_LIB_DAO       = COL_LIB_UTIL + 2;
    private static final int COL_SQL_FILE      = COL_LIB_DAO + 2;
    private static final int COL_SQL_STMT      = COL_SQL_FILE + 1;
    private static final int COL_TABLE         = COL_SQL_STMT + 1;
    /**
     * Data starts on sheet row 2 because rows 0 and 1 hold the two header rows.
     */
    private static final int ROW_BASE          = 2;
    /**
     * Holds, per column, the last value written there, sized COL_TABLE+1 = 28 to cover every
     * column; it is static, so publish clears it before each run.
     */
    private static final String[] PIVOT_COL    = new String[COL_TABLE+1];
    /**
     * Two header rows of 28 cells each; a "-" cell is merged into the labelled cell to its left by
     * publishHeader, so 웹 컴포넌트 followed by one "-" spans columns 3 and 4.
     */
    private static final String[][] ROW_HEADER = {
        {"화면ID_화면명", "기능", "기능가변성", "웹 컴포넌트", "-", 
         "어플리케이션 컴포넌트", "-", "-", 
         "애플리케이션 라이브러리", "-", "-", 
         "비즈니스 컴포넌트", "-", "-", "-", "-", "-", "-", 
         "시스템 라이브러리", "-", "-", "-", "-", "-", "-", 
         "쿼리 XML 파일", "-", "-"}, 
        {"", "", "", "JS", "Map", 
         "컴포넌트명", "인터페이스명", "오퍼레이션명", 
         "컴포넌트명", "인터페이스명", "오퍼레이션명", 
         "컴포넌트명", "인터페이스명", "오퍼레이션명", 
         "유틸 인터페이스", "유틸 인터페이스의 오퍼레이션", "DAO 인터페이스명", "오퍼레이션명", 
         "컴포넌트명", "인터페이스명", "오퍼레이션명", 
         "유틸 인터페이스", "유틸 인터페이스의 오퍼레이션", "DAO 인터페이스명", "오퍼레이션명", "SQL 파일", "SQL문 ID", "Table"}
    };
    /**
     * One width per column, 28 in all; publishHeader multiplies each by 220 for the column view,
     * so 34 becomes 7480.
     */
    private static final int[] COL_WIDTH       = 
        {34, 7, 10, 15, 15, 15, 15, 25, 15, 15, 25, 15, 15, 25, 15, 27, 18, 25, 15, 15, 25, 15, 27, 18, 25, 30, 30, 15};
    /**
     * Background colour per column, 28 entries whose indexes line up with COL_WIDTH and the header
     * cells.
     */
    private static final Colour[] COL_COLOR = new Colour[] {
        Colour.WHITE, Colour.WHITE, Colour.WHITE, 
        Colour.IVORY, Colour.IVORY, 
        
        Colour.WHITE, Colour.WHITE, Colour.WHITE, 
        Colour.IVORY, Colour.IVORY, Colour.IVORY, 
        
        Colour.WHITE, Colour.WHITE, Colour.WHITE, Colour.IVORY,
        Colour.IVORY, Colour.WHITE, Colour.WHITE, Colour.IVORY, 
        
        Colour.IVORY, Colour.IVORY, Colour.WHITE, Colour.WHITE, 
        Colour.IVORY, Colour.IVORY, Colour.WHITE, Colour.WHITE, Colour.IVORY
    };
    
    /**
     * Row cap below the 65,536-row limit of the .xls format; checked against the base row count in
     * publish and against the growing sheet row index in publishSheet.
     */
    private int MAX_ROWS   = 65000;
    private SqlQueryPage sqlPage = null;
    /**
     * Next sheet row to write; read by publishRow and publishColumnGroup, reset in publishSheet
     * and advanced only in publishMetrix.
     */
    private int excel_idx  = 0;
    String fileName = null;
    String prefix = null;
    
    MatrixPublisher() {
        super("cmdb");
    }

    /**
     * 매트릭스 생성기를 실행하는 메서드 
     */
    public static void main(String[] args) {
        System.out.println("\u250f\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2513");
        System.out.println("\u2503                                              \u2503");
        System.out.println("\u2503   컴포넌트상호작용 매트릭스 자동 생성기 v1.0 \u2503 ");
        System.out.println("\u2503                                              \u2503");
        System.out.println("\u2503                       Copyright(c) XYZ 2008  \u2503");
        System.out.println("\u2503                   Author : devuser1(홍길동)  \u2503 ");
        System.out.println("\u2517\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u251b");
        System.out.println("\n ChangeMiner 서버로부터 컴포넌트 상호작용 메트릭스를 자동으로 생성합니다.\n");
        
        MatrixPublisher pub = new MatrixPublisher();
        // Stops after the usage message when the arguments are invalid.
        if(!pub.parseArgs(args)) return;
        
        try {
            pub.publish();
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void publish() throws IOException {
        ValueObject pVO = null, getVO = null;
        WritableWorkbook book  = null;
        WritableSheet sheet    = null;
        int sheetIdx = 0;

        // initialize the pivot column
        for(int i=0;i<PIVOT_COL.length; i++) PIVOT_COL[i] = "";

        // quary text files read
        sqlPage = new SqlQueryPage("mxgen/matrixperblisher_sqls.xml");

        // create the excel workbook file
        book = Workbook.createWorkbook(new File("./"+fileName+".xls"));

        pVO = new ValueObject();

        // The prefix gets a trailing % as a pattern suffix, so prefix ABCD is bound as ABCD%.
        pVO.set("prefix", prefix+"%");
        try {
            getVO = getBaseMatrix(pVO);
            // A base result above MAX_ROWS is refused as a whole with a hint to use a longer
            // prefix, and no sheet is created for it.
            if(getVO.size() > MAX_ROWS) {
                System.out.println("\n 리턴된 row의 수가 "+MAX_ROWS+" 가 넘어 시트를 생성할수 없습니다. 좀더 긴 prefix를 입력하세요.");
            } else {
                // The sheet is named after the prefix.
                sheet = book.createSheet(prefix, sheetIdx++);
                
                // write matrix data on excel sheet
                publishSheet(sheet, getVO);
            
                System.out.println("\n 파일 \""+fileName+".xls\" 에 \""+prefix+"\" 시트가 추가되었습니다. ");
            }
            
        } catch (Exception ex) { ex.printStackTrace(); }
        
        // When no sheet was added, because of the row cap or an exception caught above, an empty
        // sheet1 is added so the written workbook still contains a sheet.
        if(sheetIdx==0)
            book.createSheet("sheet1", 0);

        // closing the workbook
        book.write();
        try { book.close(); } 
        catch (WriteException ex) {}
    }

    /**
     * sheet에 출력할 기본데이터(화면, 기능, 기능가변성 ...등에 대한 정보)를 쿼리해 오는 메서드입니다.
     * @param pVO 화면ID를 포함한 Value Object
     * @return 데이터를 포함한 Value Object 
     * @exception LiveException
     */
    public ValueObject getBaseMatrix(ValueObject pVO) 
        throws LiveException
    {
        ValueObject getVO = null;
        
        // sqlPage is assigned only in publish, so this method needs publish to have run first.
        SqlQuery sql = sqlPage.getQuery("getBaseMatrix");
        getVO = executeQuery(sql, pVO);
        return getVO;
    }

    /**
     * sheet에 출력할 매트릭스 확장데이터(이후로 연속되는 컴포넌트들에 대한 정보)를 쿼리읽어오는 메서드입니다.
     * @param pVO 이전 컴포넌트의 caller_id를 포함한 Value Object
     * @return 이후로 연속되는 컴포넌트의 데이터 
     * @exception LiveException
     */
    public ValueObject getExtendMatrix(ValueObject pVO) 
        throws LiveException
    {
        ValueObject getVO = null;
        
        // Takes the caller_id in pVO and returns callee rows whose callee_name, caller_id,
        // sql_file, sql_id and tbl_name fields publishMetrix and publishColumnGroup read.
        SqlQuery sql = sqlPage.getQuery("getExtendMatrix");
        getVO = executeQuery(sql, pVO);
        return getVO;
    }

    /**
     * WritableSheet에 쓰기
     */
    public void publishSheet(WritableSheet sheet, ValueObject baseVO)
        throws Exception 
    {
        // 헤더 출력
        publishHeader(sheet);

        // data insert
        baseVO.dumpTable(logger);

        // Data rows start below the two header rows.
        excel_idx = ROW_BASE;
        // One base row can fill many sheet rows, because publishMetrix advances excel_idx once per
        // leaf or skipped callee.
        for(int row=0;row<baseVO.size();row++) {
            publishRow(sheet, baseVO, row);
            
            // 간혹 리턴받은 데이터가 엑셀 시트의 전체 행보다 클경웨 컬럼 데이터중 일부가 누락된다
            // 이 경우를 방지하기 위해 전체 행수를 넘어서면 더이상 데이터를 쓰지않는다.
            if(excel_idx > MAX_ROWS) {
                System.out.println("연관도 분석중 엑셀의 행의 갯수가 "+MAX_ROWS+"가 넘어서서 일부 데이터가 누락되었습니다..");
                break;
            }
        }
    }
    
    /**
     * 헤더행을 출력합니다.
     */
    public void publishHeader(WritableSheet sheet)
        throws Exception
    {
        WritableCellFormat format        = null;
        CellView cellView = null;
        String[] row = null;
        int i,j;

        sheet.addCell(new Label(0,0,"화면ID"));

        // Gives each column a default format of thin side borders, a light grey bottom border and
        // its COL_COLOR background, with width COL_WIDTH[i]*220.
        for(i=0;i<COL_WIDTH.length;i++) {
            cellView = new CellView();
            format   = new WritableCellFormat();
            format.setBorder( Border.LEFT, BorderLineStyle.THIN );
            format.setBorder( Border.RIGHT, BorderLineStyle.THIN );
            format.setBorder( Border.BOTTOM, BorderLineStyle.THIN, Colour.GRAY_25 );
            format.setBackground(COL_COLOR[i]);
            cellView.setFormat(format);
            cellView.setSize(COL_WIDTH[i]*220);
            sheet.setColumnView(i, cellView );
        }
        
        for(i=0;i<ROW_HEADER.length;i++) {
            row = ROW_HEADER[i];
            // The inner while can move j past a run of "-" cells, so those cells are never written
            // as labels and the loop resumes after them.
            for(j=0;j<ROW_HEADER[0].length;j++) {
                format = new WritableCellFormat();
                format.setAlignment(Alignment.CENTRE);
                format.setBorder( Border.ALL, BorderLineStyle.THIN );
                format.setBackground(Colour.LIGHT_TURQUOISE2);
                sheet.addCell(new Label(j,i,row[j],format));
                // "-" 로 표시된 뒤따르는 셀들은 현재 셀과 병합
                int start_j = j;
                while( j<ROW_HEADER[0].length-1 && row[j+1].equals("-")) j++;
                // Merges only when at least one "-" followed the labelled cell, e.g. row 0 columns
                // 3 to 4.
                if(start_j < j) sheet.mergeCells(start_j,i, j,i);
            }
        }

        // 첫번째 열은 2개행을 합치기 위해 별도로 병합
        sheet.mergeCells(0,0, 0,1);
        // Column 1 spans both header rows the same way; column 2, also empty in the second row,
        // stays split.
        sheet.mergeCells(1,0, 1,1);
    }

    /**
     * Row 하나(Metrix들)를 Excel에 기록한다.
     * Excel Row Number가 저장되있으며 한 Row를 기록할때마다 증가된다.
     * 출력하려는 Metrix중 이미 출력한 Column의 Data는 다시 한번 출력하지 않는다.
     */
    public void publishRow(WritableSheet sheet, ValueObject baseVO, int row)
        throws Exception
    {
        String xrw_name, js, map;
        String[] app;
        
        // Keeps only the text before the first dot, so S1234.xrw becomes S1234.
        xrw_name = StringHelper.null2void  (baseVO.getString(row,"xrw_name")).split("\\.")[0];
        js       = StringHelper.null2void  (baseVO.getString(row,"js")      );
        map      = StringHelper.null2void  (baseVO.getString(row,"map")        ).split("\\.")[0];
        // Splits on dots and the opening parenthesis so the operation is cut from its arguments;
        // a.b.c.ordapp.x.OrdApp.run(arg) gives app[3] ordapp, app[5] OrdApp and app[6] run.
        app      = StringHelper.null2void(baseVO.getString(row,"callee_name")  ).split("[\\.\\(]");

        logger.debug("xrw_name : "+xrw_name); 
        logger.debug("js : "+js);
        logger.debug("map : "+map);
        logger.debug("app : "+app);
        
        // Column 0 goes first because a new screen value resets PIVOT_COL, which lets the JS, map
        // and later columns be written again for that screen.
        publishColumn(sheet, excel_idx, 0, xrw_name);
        publishColumn(sheet, excel_idx, 3, js);
        publishColumn(sheet, excel_idx, 4, map);

        // Callee names with fewer than seven parts leave the application columns empty.
        if(app.length >= 7) {
            publishColumn(sheet, excel_idx, 5, app[3]);
            publishColumn(sheet, excel_idx, 6, app[5]);
            publishColumn(sheet, excel_idx, 7, app[6]);
        }
        
        String str = "himed.his.ast.crccbasemgr.crccbasemgt.CrccBaseMgt.getPrcpPatList(kr.co.lansano.live.vo.ValueObject)";
        String[] strs = str.split("\\.");
        logger.debug("\n str: "+strs[3].substring(strs[3].length()-3));
        // Metrix 정보를 Recursive하게 sheet에 출력한다.
        publishMetrix(sheet, baseVO, row, COL_APP);
    }
    
    /**
     * Metrix contents를 출력하는 메서드. 이 메서드는 recursively 자신을 호출 한다.
     */
    public void publishMetrix(WritableSheet sheet, ValueObject pVO, int row, int prevColmnType)
        throws Exception
    {
        // caller_id links a row to the callee rows that getExtendMatrix returns; base rows and
        // extended rows both carry it.
        String caller_id  = pVO.getString(row, "caller_id");

        // A row without caller_id ends its branch and moves on to the next sheet row.
        if(caller_id == null) {
            excel_idx++;
            return;
        }
        
        ValueObject rootVO = new ValueObject();
        rootVO.set("caller_id", caller_id);
        logger.debug("\nroot caller id : " + caller_id);
        
        // One query runs per branch row, so a wide or deep call tree costs as many queries as it
        // has branch rows.
        ValueObject getVO = getExtendMatrix(rootVO);
        getVO.dumpTable(logger);

        // When the query returns no rows nothing here advances excel_idx, so the caller's next
        // sibling lands on the same sheet row.
        for(int i=0; i<getVO.size(); i++) {

            int type = getColumnType(getVO, i);
            // Only callees in a group to the right of the caller's are drawn; anything else,
            // including COL_NULL (-1), just takes a sheet row, and since each recursive call
            // raises prevColmnType the nesting is bounded by the five branching types 8, 11, 14,
            // 18 and 21.
            if(type <= prevColmnType) {
                excel_idx++;
                continue;
            }
             
            switch(type)
            {
                // Column 컴포넌트, 오퍼레이션 출력하고 다시 해당 row에 대한 재귀호출
                case COL_APP_LIB:
                case COL_MGR:
                case COL_MGR_UTIL:
                case COL_LIB:
                case COL_LIB_UTIL:
                    // A branching callee is written on the current row, then its own callees are
                    // drawn from that row onward, to the right of this group.
                    publishColumnGroup(sheet, getVO, i, type);
                    publishMetrix(sheet, getVO, i, type);                   
                    break;
                    
                // Leaf_Column, 즉 더이상 재귀호출할 필요가 없는 Column의 경우엔 현재 row 에 출력
                case COL_MGR_DAO: 
                case COL_LIB_DAO:
                    // DAO callees end a branch: they are written with their SQL details and the
                    // row advances.
                    publishColumnGroup(sheet, getVO, i, type);
                    excel_idx++;
                    break;
                    
                default:
                    excel_idx++;
            }
        }
    }
    
    /**
     * Metrix 의 Column Group(컴포넌트, 오퍼레이션등)을 출력한다
     */
    public void publishColumnGroup(WritableSheet sheet, ValueObject pVO, int row, int columnType)
        throws Exception
    {
        
        String calleeName = pVO.getString(row, "callee_name");
        // An empty or blank callee name writes nothing.
        if(StringHelper.null2void(calleeName).trim().equals("")) return;

        String[] calleeNameArr = calleeName.split("\\.");
        
        int colComp = 0, colInf = 0, colOper = 0;
        // Full groups write to their own column and the next two, while util and DAO types share
        // their manager or library component column and use their own index and the next; e.g.
        // COL_MGR_DAO 16 writes columns 11, 16 and 17.
        switch(columnType) {
            case COL_APP_LIB : colComp = COL_APP_LIB; colInf = columnType+1; colOper = columnType+2; break;
            case COL_MGR      : colComp = COL_MGR;     colInf = columnType+1; colOper = columnType+2; break;
            case COL_MGR_UTIL :
            case COL_MGR_DAO  : colComp = COL_MGR;     colInf = columnType  ; colOper = columnType+1; break;
            case COL_LIB      : colComp = COL_LIB;     colInf = columnType+1; colOper = columnType+2; break;
            case COL_LIB_UTIL : 
            case COL_LIB_DAO  : colComp = COL_LIB;     colInf = columnType  ; colOper = columnType+1; break;
        }
        
        String compName = "", infName = "", operName = "";
        String[] infNameTemp1 = null, infNameTemp2 = null;
        
        // 컴포넌트명 획득
        compName = calleeNameArr[3];
        // A component segment equal to lib is prefixed with the segment before it, so
        // a.b.sys.lib.X.y gives syslib.
        if(compName.equals("lib")) compName = calleeNameArr[2]+compName;
        
        // 인터페이스명과 오퍼레이션명 가져오기
        infNameTemp1 = calleeName.split("\\(");
        // Interface and operation are the last two dotted parts before the opening parenthesis;
        // a.b.c.ordermgr.x.dao.OrderDao.find(p.Q) gives OrderDao and find.
        if(infNameTemp1.length > 0) infNameTemp2 = infNameTemp1[0].split("\\.");
        if(infNameTemp2.length > 1) {
            infName  = infNameTemp2[infNameTemp2.length-2];
            operName = infNameTemp2[infNameTemp2.length-1];
        }
        
        // 컬럼 출력
        publishColumn(sheet, excel_idx, colComp,  compName);
        publishColumn(sheet, excel_idx, colInf,   infName);
        publishColumn(sheet, excel_idx, colOper, operName);
        
        // DAO의 경우엔 SQL, Table을 붙여준다.
        if(columnType == COL_MGR_DAO || columnType == COL_LIB_DAO) {
            // Only DAO rows fill the SQL file, SQL ID and table columns 25 to 27.
            String sql_file = pVO.getString(row, "sql_file");
            String sql_id   = pVO.getString(row, "sql_id");
            String tbl_name = pVO.getString(row, "tbl_name");
            
            publishColumn(sheet, excel_idx,  COL_SQL_FILE, StringHelper.null2void(sql_file));
            publishColumn(sheet, excel_idx,  COL_SQL_STMT, StringHelper.null2void(sql_id));
            publishColumn(sheet, excel_idx,  COL_TABLE, StringHelper.null2void(tbl_name));
        }
        
    }
    
    /**
     * ValueObject row에 담긴 Callee 이름을 파싱해서 Column Type을 리턴한다.
     */
    public int getColumnType(ValueObject pVO, int row) {
        String calleeName = pVO.getString(row, "callee_name");
        // An empty name maps to COL_NULL, which publishMetrix skips.
        if(StringHelper.null2void(calleeName).trim().equals("")) return COL_NULL;

        String[] calleeNameArr = calleeName.split("\\.");

        // At least four dotted parts are needed because the component segment is index 3.
        if(calleeNameArr.length < 4) return COL_NULL;
        
        logger.debug(calleeName+"'s comp : " + calleeNameArr[3]);
        
        // The last three characters of the component segment pick the family, e.g. ordermgr gives
        // mgr.
        String type = calleeNameArr[3].substring(calleeNameArr[3].length()-3);
        int retType = COL_NULL;
        
        // Within a family, dao at index 5 wins over util at index 4;
        // a.b.c.ordermgr.x.dao.OrderDao.find gives COL_MGR_DAO.
        if(type.equals("mgr")) {
            if(calleeNameArr.length > 5 
               && calleeNameArr[5].equals("dao"))     retType = COL_MGR_DAO;
            else if(calleeNameArr.length > 4 
               && calleeNameArr[4].equals("util"))    retType = COL_MGR_UTIL;
            else                                      retType = COL_MGR;
         
        } else if(type.equals("lib")) {
            String subType = "";
            // Only segments longer than six characters are checked for the applib ending, so
            // xyzapplib gives COL_APP_LIB while a segment of just applib goes on to the dao, util
            // and plain checks.
            if(calleeNameArr[3].length() > 6) subType = calleeNameArr[3].substring(calleeNameArr[3].length()-6);
            if(subType.equals("applib"))               retType = COL_APP_LIB;
            else if(calleeNameArr.length > 5 
               && calleeNameArr[5].equals("dao"))     retType = COL_LIB_DAO;
            else if(calleeNameArr.length > 4 
               && calleeNameArr[4].equals("util"))    retType = COL_LIB_UTIL;
            else                                      retType = COL_LIB;
        }
        // Segments ending in neither mgr nor lib return COL_NULL.
        return retType;
    }
    
    /**
     * 엑셀의 특정 COLUMN에 데이터를 출력한다.
     * 인자로 받은 col에 이전과 다른 데이터가 출력될때(PIVOT_COL[col]과 value가 다를때)만 출력하고
     * PIVOT_COL[col] 값을 갱신한다. 같은 데이터는 다시 출력하지 않는다.
     * 첫번째 열(화면)에 새로운 데이터가 출력되면 모든 PIVOT_COL값들을 "" 로 셋팅한다.
     */
    public void publishColumn(WritableSheet sheet, int row, int col, String value)
        throws Exception
    {
        // A value equal to the last one written in this column is skipped, so consecutive rows
        // with the same JS show it once.
        if( !PIVOT_COL[col].equals(value) ){
            // A new screen clears every pivot, other columns included, before this value is
            // stored, so all columns are written afresh for it.
            if( col == COL_XRW) {
                for(int i=0;i<PIVOT_COL.length; i++) PIVOT_COL[i] = "";
            }
            sheet.addCell(new Label(col,row,value));
            PIVOT_COL[col] = value;
            return;
        }
    }
    
    /**
     * main메서드에서 전달받은 커맨트 라인 arguments를 parsing 한다.
     * 이 메서드에서 처리하는 커맨드라인 옵션은 다음과 같다.
     *  사용법 : mxgen <파일이름> <prefix>
     *   <파일이름> :  엑셀 파일로 저장될 파일명 즉 Workbook명
     *   <prefix>   :  화면아이디의 접두사(4자리이상), 하나의 sheet로 출력됨.
     */
    private boolean parseArgs(String[] args)
    {
        // Both arguments are required and the prefix needs at least four characters; mxgen out
        // ABCD writes ./out.xls with a sheet named ABCD.
        if(args == null || args.length < 2 || args[1].length() < 4) {
            System.out.println("사용법 : mxgen <파일이름> <화면아이디의 접미사(4자리이상)>");
            return(false);
        }
        
        fileName = args[0];
        prefix   = args[1];
        
        return true;
    }
}
