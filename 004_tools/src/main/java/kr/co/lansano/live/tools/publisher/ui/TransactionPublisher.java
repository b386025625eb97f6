/*
 * Builds one transaction design document from every XML map file in a directory. main sets the
 * directory and output name through parseArgs, then calls publish. publish opens a single Writer
 * and writes the document's opening templates. For each map file, parseMap turns it into a Submit,
 * and publishSubmit writes one table for it. Each table row comes from a Templater template whose
 * $$...$$ placeholders are swapped for map values. The shared Writer is passed down the call
 * chain, so the write order is the document order; the closing templates are written and the
 * Writer closed last.
 */
package kr.co.lansano.live.tools.publisher.ui;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Set;

import kr.co.lansano.live.tools.publisher.Publisher;
import kr.co.lansano.live.tools.publisher.Templater;
import kr.co.lansano.live.util.FileUtil;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.web.mapper.MapParser;
import kr.co.lansano.live.web.mapper.element.Action;
import kr.co.lansano.live.web.mapper.element.Column;
import kr.co.lansano.live.web.mapper.element.Input;
import kr.co.lansano.live.web.mapper.element.Output;
import kr.co.lansano.live.web.mapper.element.Submit;
import kr.co.lansano.live.web.mapper.element.Table;

import org.xml.sax.SAXException;

/**
 * MapFile로부터 트랜잭션 정의서를 자동으로 생성해 준다.
 */
public class TransactionPublisher implements Publisher {
    //-- Constant Definition --//
    private static final String TEMPLATE_DIRECTORY = "trgen";

    /**
     * Placeholder tokens are replaced with String.replace, which matches literal text, not a
     * regex, so the '$' characters need no escaping.
     */
    private static final String TRID_PATTERN = "$$TRID$$";
    private static final String INF_PATTERN = "$$INF$$";
    private static final String METHOD_PATTERN = "$$METHOD$$";
    private static final String INPNAME_PATTERN = "$$INPNAME$$";
    private static final String INPID_PATTERN = "$$INPID$$";
    private static final String INPINST_PATTERN = "$$INPINST$$";
    private static final String INPTYPE_PATTERN = "$$INPTYPE$$";
    private static final String OUTNAME_PATTERN = "$$OUTNAME$$";
    private static final String OUTID_PATTERN = "$$OUTID$$";
    private static final String OUTINST_PATTERN = "$$OUTINST$$";
    private static final String OUTTYPE_PATTERN = "$$OUTTYPE$$";

    /**
     * Keys passed to Templater.getTemplate, which is backed by the TEMPLATE_DIRECTORY set of
     * templates.
     */
    private static final String TABLE_BEGIN = "word.table.begin";
    private static final String INPUT_HEADER = "table.input.header";
    private static final String INPUT_ROW = "table.input.row";
    private static final String OUTPUT_ROW = "table.output.row";

    //-- Object Field --//
    private String mapDir = ".";
    /**
     * Only kept if publish runs without parseArgs: every branch of parseArgs that returns true
     * overwrites this value.
     */
    private String outFileName = "tr.doc";

    /**
     * @param args arguments(MapDirectory, OutFileName)
     */
    public static void main(String[] args) {

        System.out.println("************************************************");
        System.out.println("트랜젝션설계서 자동 생성기 v1.0");
        System.out.println("Copyright(c) ACME 2008");
        System.out.println("Author : 홍길동 (dev@publisher.example)");
        System.out.println("본 프로그램은 제작자 또는 ACME의 허가없이 임의로 배포 ");
        System.out.println("또는 사용하실 수 없습니다.");
        System.out.println("************************************************");

        System.out.println("Web Mapping 파일로부터 트랜젝션 설계서를 자동으로 생성합니다.");
        System.out.println("");

        // When main is started from the command line, the JVM passes a non-null array, so
        // parseArgs returns true and publish always runs.
        TransactionPublisher pub = new TransactionPublisher();
        if (pub.parseArgs(args) == false)
            return;

        try {
            pub.publish();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * publish
     * <pre>
     * 1. MethodComment - 트랜젝션 정의서를 생성한다.
     * </pre>
     * @throws IOException 
     */
    @Override
    public void publish() throws IOException {
        //-Templater 생성
        Templater tmpltr = new Templater(TEMPLATE_DIRECTORY);

        /* 출력파일 생성 */
        File outFile = new File(outFileName);
        System.out.println("Output File : " + outFile.getAbsolutePath());
        // The file is opened, and truncated if it exists, before the map files are listed, so an
        // empty directory still yields a document that has only its header, style, body and tail
        // parts.
        Writer writer = getWriter(outFile);
        writer.write(tmpltr.getTemplate("word.header"));
        writer.write(tmpltr.getTemplate("word.style"));
        writer.write(tmpltr.getTemplate("word.body.begin"));

        /* 1.map파일 목록을 구함 */
        File[] mapFiles = getTargetMapFiles(mapDir);

        /* 2.각 map파일에 대해 분석 수행 */
        for (int i = 0; i < mapFiles.length; i++) {
            // getTargetMapFiles filters on ".xml", so cutting the last 4 characters strips that
            // extension, e.g. "TR001.xml" becomes "TR001".
            String trName = mapFiles[i].getName();

            System.out.println(" - Generating... [" + trName + "]");

            /*트랜젝션 이름(트랜젝션 ID를 생성하기 위함*/
            trName = trName.substring(0, trName.length() - 4);

            /* Map 파일을 파싱하여 전체 트랜젝션 정보를 구함 */
            Submit submit = parseMap(mapFiles[i]);

            // parseMap returns null after a SAXException; such a file gets no table and no empty
            // separator line.
            if (submit != null) {
                /* 트랜젝션설계서 Publish */
                publishSubmit(trName, submit, writer, tmpltr);
                writer.write(tmpltr.getTemplate("word.emptyline"));
            }

        }

        // The closing templates must follow every table so the body and document structure stays
        // well formed.
        writer.write(tmpltr.getTemplate("word.body.end"));
        writer.write(tmpltr.getTemplate("word.tail"));

        System.out.println("Generation Completed...");
        System.out.println("Output File : " + outFile.getAbsolutePath());
        // Closing flushes the BufferedWriter; without it, the end of the document could stay in
        // the buffer and never reach the file.
        writer.close();
    }

    /**
     * getTargetMapFiles
     * <pre>
     * 1. MethodComment - 대상 Map 파일 목록을 구한다.
     * 2. 처리개요- 
     *     1) 대상 Map파일들의 List를 구한다.
     * </pre>
     * @param dir
     * @return 대상 Map 파일 배열
     */
    private File[] getTargetMapFiles(String dir) {
        //1. Map 목록을 구함
        Set<File> files = FileUtil.getFilesWithExtension(
                new File(dir), new String[] { ".xml" }, false);

        //2. Map Array 생성
        return files.toArray(new File[files.size()]);
    }

    /**
     * parseMap
     * <pre>
     * 1. MethodComment - 매개변수로 전달된 mapfile을 분석하여 Submit객체를 생성한다.
     * </pre>
     * @param mapFile
     * @return Submit object
     * @throws IOException 
     */
    private Submit parseMap(File mapFile) throws IOException {
        // Only SAXException is caught here and turned into a null result; an IOException from
        // reading the file propagates up and ends publish.
        MapParser parser = new MapParser();
        Submit submit = null;
        try {
            submit = parser.parse(mapFile, mapFile.getName());
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return submit;
    }

    /**
     * Writes one table in a fixed order: header row, input header, input rows, output header,
     * output rows, then table end. Input and output must be non-null, since their table counts are
     * read without a check.
     */
    private void publishSubmit(String trName, Submit submit, Writer writer,
            Templater tmpltr) throws IOException {
        Action action = submit.getAction();
        Input input = submit.getInput();
        Output output = submit.getOutput();

        publishTableHeader(trName, action, writer, tmpltr);
        writer.write(tmpltr.getTemplate(INPUT_HEADER));

        /*Input*/
        int tblCount = input.getTableCount();
        for (int i = 0; i < tblCount; i++) {
            Table tbl = input.getTable(i);
            publishInputTable(tbl, writer, tmpltr);
        }

        /*Output*/
        writer.write(tmpltr.getTemplate("table.output.header"));
        tblCount = output.getTableCount();
        for (int i = 0; i < tblCount; i++) {
            Table tbl = output.getTable(i);
            publishOutputTable(tbl, writer, tmpltr);
        }

        /* Table End */
        writer.write(tmpltr.getTemplate("word.table.end"));
    }

    private void publishTableHeader(String trID, Action action, Writer writer,
            Templater tmpltr) throws IOException {
        String svcName = action.getTarget();
        String methodName = action.getMethod();
        String template = tmpltr.getTemplate(TABLE_BEGIN);
        // String.replace throws NullPointerException on a null replacement, so the action's target
        // and method must both be set.
        String outString = template.replace(TRID_PATTERN, trID).replace(
                INF_PATTERN, svcName).replace(METHOD_PATTERN, methodName);
        writer.write(outString);
    }

    private void publishInputTable(Table tbl, Writer writer, Templater tmpltr)
            throws IOException {
        // Input rows are identified as "table.column", e.g. table "req" and column "id" give
        // "req.id".
        String tblId = tbl.getId() + ".";
        List<Column> columnList = tbl.getColumns();
        for (int i = 0; i < columnList.size(); i++) {
            Column column = columnList.get(i);
            publishInputColumn(tblId, column, writer, tmpltr);
        }
    }

    private void publishInputColumn(String tblId, Column column, Writer writer,
            Templater tmpltr) throws IOException {
        String inpId = tblId + column.getName();
        String inpName = column.getDescription();
        // The column's ref is passed with a fallback of the default value wrapped in HTML-escaped
        // quotes. For a valueDef of Y, the fallback is &quot;Y&quot;.
        String inpInst = StringHelper.null2string(column.getRef(), "&quot;"
                + column.getValueDef() + "&quot;");
        // "string" is passed as the fallback type for a column that declares none.
        String inpType = StringHelper.null2string(column.getType(), "string");
        String template = tmpltr.getTemplate(INPUT_ROW);
        String outString = template.replace(INPNAME_PATTERN, inpName).replace(
                INPID_PATTERN, inpId).replace(INPINST_PATTERN, inpInst)
                .replace(INPTYPE_PATTERN, inpType);
        writer.write(outString);
    }

    private void publishOutputTable(Table tbl, Writer writer, Templater tmpltr)
            throws IOException {
        // Output rows use "/" instead of "." as the separator, e.g. "res/name".
        String tblId = tbl.getId() + "/";
        List<Column> columnList = tbl.getColumns();
        for (int i = 0; i < columnList.size(); i++) {
            Column column = columnList.get(i);
            publishOutputColumn(tblId, column, writer, tmpltr);
        }
    }

    private void publishOutputColumn(String tblId, Column column,
            Writer writer, Templater tmpltr) throws IOException {
        // Roles here are the reverse of the input row: the ref or quoted default fills the ID
        // placeholder, and the table/column path fills the INST placeholder.
        String outId = StringHelper.null2string(column.getRef(), "&quot;"
                + column.getValueDef() + "&quot;");
        String outName = column.getDescription();
        String outInst = tblId + column.getName();
        String outType = StringHelper.null2string(column.getType(), "string");
        String template = tmpltr.getTemplate(OUTPUT_ROW);
        String outString = template.replace(OUTNAME_PATTERN, outName).replace(
                OUTID_PATTERN, outId).replace(OUTINST_PATTERN, outInst)
                .replace(OUTTYPE_PATTERN, outType);
        writer.write(outString);
    }

    private Writer getWriter(File outfile) throws IOException {
        // FileWriter encodes with the platform's default charset, so the templates' declared
        // encoding must match it for non-ASCII text to display correctly.
        Writer bw = new BufferedWriter(new FileWriter(outfile));
        return bw;
    }

    //----------------------------------------------------- 초기화 메소드
    /**
     * parseArgs
     * <pre>
     * 1. MethodComment - 입력 파라미터를 분석하여 오브젝트 필드를 초기화 한다.
     * 2. 처리개요- 
     *   1) 인자가 없을경우 현재 디렉토리의 모든 map파일을 분석하고 결과를 default.doc 에 저장한다.
     *   2) 1개 인자가 있을경우  해당디렉토리의 모든 map파일 분석하고 결과를 default.doc 에 저장한다.
     *   3) 2개 인자가 있을경우  해당디렉토리의 모든 map파일 분석하고 결과를 해당 파일에 저장한다
     *   4) 인자가 null일 경우 false를 반환하여 프로그램을 종료한다.
     * </pre>
     * @param args
     * @return boolean
     */
    private boolean parseArgs(String[] args) {
        // This is the only case that stops the program.
        if (args == null) {
            System.out.println("Usage : mapfile_directory outfile_name");
            return false;
        }

        // Examples: no arguments give "." and default.doc; ["maps"] gives maps and default.doc;
        // ["maps","out.doc","x"] gives maps and out.doc, and any argument past the second is
        // ignored.
        if (args.length < 1) {
            mapDir = ".";
            outFileName = "default.doc";
        } else if (args.length < 2) {
            mapDir = args[0];
            outFileName = "default.doc";
        } else {
            mapDir = args[0];
            outFileName = args[1];
        }
        System.out.println("Map file Directory :"
                + new File(mapDir).getAbsolutePath());
        return true;
    }

}
