/*
 * Implements a Javadoc doclet that turns source comments into three Word documents: a class list,
 * class descriptions and operation descriptions, each assembled from named template fragments.
 * Javadoc first calls optionLength and validOptions, which fill the static option fields and
 * prefix the output file names. It then calls start, which builds an instance that classifies the
 * module by its name and runs publish. publish opens the three writers and writes their headers,
 * sends each class through handleClassDoc and each of its methods through handleMethodDoc, then
 * writes the footers and closes the writers. When a class or method has no comment, the code falls
 * back to the first interface the class implements.
 */
package kr.co.lansano.live.tools.publisher.doclet;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.Doclet;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.tools.doclets.internal.toolkit.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import kr.co.lansano.live.tools.publisher.Publisher;
import kr.co.lansano.live.tools.publisher.Templater;

public class WordDocletPublisherV1 extends Doclet implements Publisher{

	/*
	 * 코드에서 사용하는 상수 정의
	 */
	private static final String TEMPLATE_DIRECTORY     = "docletv1";
	/**
	 * Placeholder tokens are substituted with String.replace, which matches literally, so the
	 * dollar signs need no escaping.
	 */
	private static final String CLASSNAME_PATTERN      = "$$CLASSNAME$$";
	private static final String CLASSDESC_PATTERN      = "$$CLASSDESC$$";
	private static final String CLASSTYPE_PATTERN      = "$$CLASSTYPE$$";
	private static final String MODULENAME_PATTERN     = "$$MODULENAME$$";
	private static final String HANGULNAME_PATTERN     = "$$HNGNAME$$";
	private static final String OPNAME_PATTERN         = "$$OPNAME$$";
	private static final String OPDESC_PATTERN         = "$$OPDESC$$";
	private static final String PTYPE_PATTERN          = "$$PARAMTYPE$$";
	private static final String PNAME_PATTERN          = "$$PARAMNAME$$";
	private static final String PDESC_PATTERN          = "$$PARAMDESC$$";
	private static final String RETTYPE_PATTERN        = "$$RETURNTYPE$$";
	private static final String RETDESC_PATTERN        = "$$RETURNDESC$$";
	private static final String THROW_PATTERN          = "$$EXCEPTION$$";
	
	
	/*
	 * 입력 변수 정의
	 */
	private static String moduleName      = null;
	/**
	 * Defaults to an empty string so the replace calls never get null when -hngname is omitted;
	 * moduleName stays null until -module is seen, and validOptions rejects the run without it.
	 */
	private static String moduleHngName   = "";
	private static String tempDirName     = null;
	private static String outputDir       = null;
	/**
	 * Set once in the constructor from the module name suffix and read only by getStereoType.
	 */
	private        int    moduleStereoType = -1;
	 
	
	/*
	 * 기타 변수 정의
	 */
	protected RootDoc rootDoc = null;
	
	/*
	 * 출력 파일명 정의
	 */
	private static String classListOutFileName = "classlistv1.doc";
	/**
	 * These static names gain the module prefix in validOptions and the output directory prefix in
	 * publish, in that order.
	 */
	private static String classDescOutFileName = "classdescv1.doc";
	private static String   opDescOutFileName  = "opdescv1.doc";
	
	/*
	 * 모듈 유형(STEREO TYPE) 정의
	 */
	private static final int MODULE_STEREO_APPLIB = 0;  //*applib
	/**
	 * Matched against the module name suffix in setModuleStereoType.
	 */
	private static final int MODULE_STEREO_BIZLIB = 1;  //*lib
	private static final int MODULE_STEREO_APP    = 2;  //그 외 모듈
	private static final int MODULE_STEREO_BIZ    = 3;  //*mgr

	/*
	 * 기타 처리용 변수 정의
	 */
	private String emptyParamRowStr = null;
	
	/*
	 * 클래스 유형 명칭 정의
	 */
	private static final String STEREO_APP_BASE_IMPL = "application_base_impl";
	/**
	 * These strings are written into the class type placeholder of the class list and description
	 * tables.
	 */
	private static final String STEREO_APP_LIB_IMPL  = "application_library_impl";
	private static final String STEREO_UTIL_IMPL     = "utility_class";
	private static final String STEREO_BATCH_IMPL    = "batch_class";
	private static final String STEREO_BIZ_BASE_IMPL = "business_base_impl";
	private static final String STEREO_BIZ_LIB_IMPL  = "business_library_impl";
	private static final String STEREO_DAO_BASE_IMPL = "dao_base_impl";
	
	
	/**
	 * Javadoc calls this for each command-line token; 2 means the option plus one value, and 0
	 * marks a token this doclet does not know.
	 */
	public static int optionLength(String option){
		if("-module".equals(option)){
			return 2;
		}

		if("-hngname".equals(option)){
			return 2;
		}

		if("-tmpdir".equals(option)){
			return 2;
		}

		if("-output".equals(option)){
			return 2;
		}

		return 0;
	}

	/**
	 * Copies option values into the static fields before start runs; returning false when -module
	 * is missing makes javadoc stop.
	 */
	public static boolean validOptions(String options[][],
			DocErrorReporter reporter){
		for(int i=0; i<options.length; i++){
			if(options[i][0].equals("-module")){
				moduleName = options[i][1];
				System.out.println("Module Name:"+moduleName);
				// For a module "order", the class list file becomes "order_classlistv1.doc", and
				// likewise for the other two files.
				classListOutFileName = moduleName+"_"+classListOutFileName;
				classDescOutFileName = moduleName+"_"+classDescOutFileName;
				opDescOutFileName    = moduleName+"_"+opDescOutFileName;
			}else if(options[i][0].equals("-hngname")){
				moduleHngName = options[i][1];
				System.out.println("Module Hangul Name:"+moduleHngName);
			}else if(options[i][0].equals("-tmpdir")){
				tempDirName = options[i][1];
				System.out.println("Template Directory Path :"+tempDirName);
			}else if(options[i][0].equals("-output")){
				outputDir = options[i][1];
				System.out.println("Output Root Directory Path :"+outputDir);
			}
		}
		return moduleName != null;
	}

	/**
	 * Javadoc's entry point. An IOException from publish is only printed, and true is still
	 * returned to javadoc.
	 */
	public static boolean start(RootDoc root){
		System.out.println("************************************************");
		System.out.println("컴포넌트 내부 클래스 명세 자동 생성기 v1.0");
		System.out.println("Copyright(c) ExampleSoft 2008");
		System.out.println("Author : 홍길동 (author@mail.example)");
		System.out.println("본 프로그램은 제작자 또는 ExampleSoft의 허가없이 임의로 배포 ");
		System.out.println("또는 사용하실 수 없습니다.");
		System.out.println("************************************************");
		
		
		System.out.println("Java 소스 파일의 주석으로부터 컴포넌트 내부 클래스 명세를 자동으로 생성합니다.");
		
		WordDocletPublisherV1 wordDoc = new WordDocletPublisherV1(root);
		try{
			wordDoc.publish();
		}catch(IOException e){
			e.printStackTrace();
		}
		return true;
	}
	


	/**
	 * WordDocletPublisherV1 생성자
	 * @param root RootDoc
	 */
	public WordDocletPublisherV1(RootDoc root){
		this.rootDoc = root;
		// moduleName is non-null here because validOptions returns false without it.
		this.setModuleStereoType(moduleName);
	}

	/**
	 * The order of checks matters: "userapplib" ends with both "applib" and "lib" and becomes
	 * APPLIB only because that test comes first; "commonlib" gives BIZLIB, "ordermgr" gives BIZ,
	 * and anything else gives APP.
	 */
	private void setModuleStereoType(String module){
		if(module.endsWith("applib")){
			moduleStereoType = MODULE_STEREO_APPLIB;
		}else if(module.endsWith("lib")){
			moduleStereoType = MODULE_STEREO_BIZLIB;
		}else if(module.endsWith("mgr")){
			moduleStereoType = MODULE_STEREO_BIZ;
		}else{
			moduleStereoType = MODULE_STEREO_APP;
		}
	}

	/*
	 * @see Publisher#publish()
	 */
	@Override
	public void publish() throws IOException{

		Templater tmpltr = null;
		
		// Without -tmpdir, templates come from the built-in "docletv1" directory name.
		if(tempDirName == null){
			tmpltr = new Templater(TEMPLATE_DIRECTORY);
		}else{
			tmpltr = new Templater(tempDirName);
		}
		
		// The directory is prepended after the module prefix, so "out" plus "order" gives
		// out/order_classlistv1.doc.
		if(outputDir != null){
			classListOutFileName = outputDir+File.separator+classListOutFileName;
			classDescOutFileName = outputDir+File.separator+classDescOutFileName;
			opDescOutFileName    = outputDir+File.separator+opDescOutFileName;
		}
		
		File classListOutFile = new File(classListOutFileName);
		System.out.println("Class List Output File : "+classListOutFile.getAbsolutePath());
		// Each writer is buffered, so nothing is certain to reach disk until close is called.
		Writer classListWriter = getWriter(classListOutFile);
		
		File classDescOutFile = new File(classDescOutFileName);
		System.out.println("Class Description Output File : "+classDescOutFile.getAbsolutePath());
		Writer classDescWriter = getWriter(classDescOutFile);

		File opDescOutFile    = new File(opDescOutFileName);
		System.out.println("Operation Description Output File : "+opDescOutFile.getAbsolutePath());
		Writer opDescWriter = getWriter(opDescOutFile);
		

		//write header
		classListWriter.write(tmpltr.getTemplate("word.header"));
		// Every file gets the same header, style and body-opening fragments, then its own section
		// opening; the footers below close these in reverse order so the markup nests.
		classListWriter.write(tmpltr.getTemplate("word.style"));
		classListWriter.write(tmpltr.getTemplate("word.body.begin"));
		classListWriter.write(tmpltr.getTemplate("class.list.begin"));
		
		classDescWriter.write(tmpltr.getTemplate("word.header"));
		classDescWriter.write(tmpltr.getTemplate("word.style"));
		classDescWriter.write(tmpltr.getTemplate("word.body.begin"));
		classDescWriter.write(tmpltr.getTemplate("class.desc.begin"));

		opDescWriter.write(tmpltr.getTemplate("word.header"));
		opDescWriter.write(tmpltr.getTemplate("word.style"));
		opDescWriter.write(tmpltr.getTemplate("word.body.begin"));
		opDescWriter.write(tmpltr.getTemplate("op.desc.begin"));
		
		//process class documents
		ClassDoc[] classes = this.rootDoc.classes();
		// Classes are handled in the order RootDoc returns them, and each call appends to all
		// three documents at once.
		for(int i=0; i<classes.length; i++){
			handleClassDoc(classes[i], classListWriter, classDescWriter, opDescWriter, tmpltr);
		}

		//write footer and close
		classListWriter.write(tmpltr.getTemplate("class.list.end"));
		classListWriter.write(tmpltr.getTemplate("word.body.end"));
		classListWriter.write(tmpltr.getTemplate("word.tail"));
		// Closing flushes the buffer and writes out the finished document.
		classListWriter.close();

		classDescWriter.write(tmpltr.getTemplate("class.desc.end"));
		classDescWriter.write(tmpltr.getTemplate("word.body.end"));
		classDescWriter.write(tmpltr.getTemplate("word.tail"));
		classDescWriter.close();

		opDescWriter.write(tmpltr.getTemplate("op.desc.end"));
		opDescWriter.write(tmpltr.getTemplate("word.body.end"));
		opDescWriter.write(tmpltr.getTemplate("word.tail"));
		opDescWriter.close();
	}

	/*
	 * ClassDoc 객체를 처리한다.
	 */
	protected void handleClassDoc(ClassDoc cd, 
			Writer classListWriter, 
			Writer classDescWriter, 
			Writer opDescWriter, 
			Templater tmpltr) throws IOException{
		
		// Interfaces get no entries of their own; their comments serve only as a fallback for
		// implementing classes.
		if(cd.isInterface()) return;

		String className = cd.typeName();  //클래스 명칭 추출
		String classDesc = getClassComment(cd); //클래스 주석 추출
		String stereoType= this.getStereoType(cd);
		System.out.println("Processing... "+className);
		
		//class list 출력 내용을 작성한다.
		String template = tmpltr.getTemplate("class.list.row");
		// The same class name, description and type go into both the class list row and the
		// description table header.
		String outString = template.replace(CLASSNAME_PATTERN, className)
		                               .replace(CLASSDESC_PATTERN, classDesc)
		                               .replace(CLASSTYPE_PATTERN, stereoType);
		classListWriter.write(outString);
		
		//class description 테이블을 생성한다.
		template = tmpltr.getTemplate("class.desc.table.begin");
		outString = template.replace(MODULENAME_PATTERN, this.moduleName)
	                        .replace(CLASSNAME_PATTERN, className)
	                        .replace(CLASSDESC_PATTERN, classDesc)
	                        .replace(CLASSTYPE_PATTERN, stereoType)
	                        .replace(HANGULNAME_PATTERN,this.moduleHngName);
		classDescWriter.write(outString);

		//operation header를 출력한다.
		classDescWriter.write(tmpltr.getTemplate("class.desc.opheader"));
		
		//operation class header
		template = tmpltr.getTemplate("op.desc.class.header");
		// This filled class header is not written here; it is handed to handleMethodDoc, which
		// repeats it before every operation in the operation file.
		String outString2 = template.replace(MODULENAME_PATTERN, this.moduleName)
		                            .replace(CLASSNAME_PATTERN, className)
                                    .replace(CLASSDESC_PATTERN, classDesc)
                                    .replace(CLASSTYPE_PATTERN, stereoType)
                                    .replace(HANGULNAME_PATTERN,this.moduleHngName);
		
		//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		// processing opDesc
		//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		
		//operation list and description doc
		MethodDoc[] mds = cd.methods();
		// Each method adds one row to the class description table and one full block to the
		// operation document.
		for(int i=0; i<mds.length; i++){
			handleMethodDoc(cd, mds[i], outString2, classDescWriter, opDescWriter, tmpltr);
		}
		
		//class description table의 끝을 출력한다.
		classDescWriter.write(tmpltr.getTemplate("class.desc.table.end"));
		//블록 간 구분을 위해 빈 라인을 삽입한다.
		classDescWriter.write(tmpltr.getTemplate("word.emptyline"));
		// A page break after each class table puts each class on its own page.
		classDescWriter.write(tmpltr.getTemplate("word.newpage"));
	}
	
    /*
     * MethodDoc 객체를 처리한다.
     */
	protected void handleMethodDoc(ClassDoc cd, 
			MethodDoc md, 
			String classHeaderStr, 
			Writer classDescWriter, 
			Writer opDescWriter, 
			Templater tmpltr) throws IOException{

		String opName = md.name();
		// md2 may be the matching interface method, and it supplies the comment, parameters,
		// return and throws tags, while the displayed name still comes from md.
		MethodDoc md2 = this.findMethod(md, cd);
		String opDesc = stripTag(md2.commentText());

		//class desc 테이블 내용(operation list)을 작성한다.
		String template = tmpltr.getTemplate("class.desc.oprow");
		String outString = template.replace(OPNAME_PATTERN, opName)
		                               .replace(OPDESC_PATTERN, opDesc);
		classDescWriter.write(outString);

		//operation header를 작성한다.
		opDescWriter.write(classHeaderStr);
		// Because classHeaderStr was written just above, every operation block names its class
		// again.
		template = tmpltr.getTemplate("op.desc.opheader");
		outString = template.replace(OPNAME_PATTERN, opName)
                            .replace(OPDESC_PATTERN, opDesc);
		opDescWriter.write(outString);

		//op description, parameter 테이블 header 부분을 출력한다.
		opDescWriter.write(tmpltr.getTemplate("op.desc.param.header"));
		
		//parameter 정의 부분을 작성한다.
		Parameter[] params = md2.parameters();
		// Parameters drive the rows; the tags are only looked up for descriptions, so undocumented
		// parameters still get a row.
		ParamTag[]  paramTags = md2.paramTags();
		ParamTag    tag = null;
		//param 없는 경우
		if(params.length == 0){
			// A method with no parameters still gets one row, whose description reads "해당 사항 없음",
			// so the table is never empty.
			this.writeEmptyParameterRow(opDescWriter, tmpltr);
		}else{
			//param이 있는 경우
			for(int i=0; i<params.length; i++){
				// A null tag from the lookup results in an empty description in handleParameter.
				tag = this.findParamTag(params[i], paramTags);
				handleParameter(params[i], tag, opDescWriter, tmpltr);
			}
		}
		
		//tail
		opDescWriter.write(tmpltr.getTemplate("op.desc.param.tail"));

		//return 정의 부분을 작성한다.
		opDescWriter.write(tmpltr.getTemplate("op.desc.return.header"));
		// typeName gives the unqualified name, so a void method shows "void" here.
		String retType = md2.returnType().typeName();
		Tag[]  retTags = md2.tags("@return");
		String retDesc = "";
		// Only the first @return tag is used; with none, the description stays empty.
		if(retTags.length>0){
			retDesc = retTags[0].text();
			retDesc = stripParamDesc(retDesc);
		}
		
		template = tmpltr.getTemplate("op.desc.return.row");
		outString = template.replace(RETTYPE_PATTERN, retType)
		                                .replace(RETDESC_PATTERN, retDesc);
		opDescWriter.write(outString);
		
		//exception 부분을 작성한다.
		String throwDesc = "";
		ThrowsTag[] throwTags = md2.throwsTags();
		// Only the first throws tag is shown, even when the method documents several exceptions.
		if(throwTags.length > 0){
			throwDesc = stripParamDesc(throwTags[0].text());
		}

		template = tmpltr.getTemplate("op.desc.throw");
		outString = template.replace(THROW_PATTERN, throwDesc);
		opDescWriter.write(outString);
		
		//exception tail
		opDescWriter.write(tmpltr.getTemplate("op.desc.etc"));

		//operation tail
		opDescWriter.write(tmpltr.getTemplate("op.desc.optail"));
		opDescWriter.write(tmpltr.getTemplate("word.emptyline"));
		// Each operation ends with a page break, giving one page per operation.
		opDescWriter.write(tmpltr.getTemplate("word.newpage"));
	}

	/*
	 * parameter doc 정보가 없는 경우 처리
	 */
	protected void writeEmptyParameterRow(Writer opDescWriter, Templater tmpltr) throws IOException{
		// The empty row is built once per instance and reused for every parameterless method.
		if(this.emptyParamRowStr == null){
			this.emptyParamRowStr = tmpltr.getTemplate("op.desc.param.row")
			           .replace(PTYPE_PATTERN, "")
			           .replace(PNAME_PATTERN, "")
			           .replace(PDESC_PATTERN, "해당 사항 없음");
		}
		opDescWriter.write(emptyParamRowStr);
	}

	protected void handleParameter(Parameter param, ParamTag paramTag, Writer opDescWriter, Templater tmpltr) throws IOException{
		String paramName = param.name();
		String paramType = param.typeName();
		// With no tag, the empty string still goes through stripParamDesc so every row follows the
		// same path.
		String paramDesc = (paramTag == null) ? "" : paramTag.parameterComment();
		paramDesc = stripParamDesc(paramDesc);
		String template = tmpltr.getTemplate("op.desc.param.row");
		String outString = template.replace(PTYPE_PATTERN, paramType)
		                               .replace(PNAME_PATTERN, paramName)
		                               .replace(PDESC_PATTERN, paramDesc);
		opDescWriter.write(outString);
	}
	
	/*
	 * parameter와 paramTag를 매칭시킨다.
	 */
	private ParamTag findParamTag(Parameter param, ParamTag[] tags){
		String paramName = param.name();
		ParamTag tag = null;
		for(int i=0; i<tags.length; i++){
			// Matching is by exact name and the first tag wins; a tag whose name matches no
			// parameter is ignored.
			if(paramName.equals(tags[i].parameterName())){
				tag = tags[i];
				break;
			}
		}
		return tag;
	}
	
	private Writer getWriter(File outfile) throws IOException{
		// FileWriter replaces any existing file and uses the platform default character encoding.
		Writer bw = new BufferedWriter(new FileWriter(outfile));
		return bw;
	}
	
	/*
	 * 클래스 description을 추출한다.
	 */
	private String getClassComment(ClassDoc cd){
		String classDesc = cd.commentText();
		
		//클래스 주석이 없을 경우 상속받은 인터페이스를 찾아본다.
		if(isNull(classDesc)){
			// If the class has no interface, getInterfaceOf returns the class itself, and the
			// description stays blank.
			ClassDoc cd2 = getInterfaceOf(cd);
			classDesc = cd2.commentText();
		}
		
		return stripTag(classDesc);
	}
	
	/*
	 * 첫 번째 구현 인터페이스를 반환한다. 없으면 클래스 자신을 반환한다.
	 */
	private ClassDoc getInterfaceOf(ClassDoc cd){
		// Only the first directly implemented interface is considered; superclasses and later
		// interfaces are not.
		ClassDoc[] inf = cd.interfaces();
		if(inf.length>0){
			return inf[0];
		}
		return cd;
	}
	
    /*
     * 주석이 있는 MethodDoc를 찾는다. 메소드 설명이 없으면 인터페이스 상의 같은 오퍼레이션을 찾는다.
     */
	private MethodDoc findMethod(MethodDoc md, ClassDoc cd){
		String opDesc = md.commentText();
		// A blank comment, whether empty or only whitespace, triggers the interface lookup.
		if(isNull(opDesc)){      //Operation 설명이 없으면 인터페이스의 메소드를 찾는다.
			// When the interface has no matching method, the null result makes the code keep the
			// class's own method.
			MethodDoc md2 = Util.findMethod(getInterfaceOf(cd), md);
			if(md2==null){
				return md;
			}else{
				return md2;
			}
		}
		return md;
	}
	
	/*
	 * 주석에서 html 태그를 제거하도록 설정한다.
	 */
	private String stripTag(String str){
		// Removes paragraph and list tags, turns each closing paragraph into a placeholder, then
		// strips any remaining angle brackets; the placeholder later becomes a Word break, which
		// is the only markup left in the result.
		String retStr = str.replace("<p>", "").replace("<ul>", "").replace("</ul>", "")
		                       .replace("</p>", "BRBRBR").replace("<", "").replace(">", "");
		retStr = retStr.replace("<", "&lt;").replace(">", "&gt;").replace("BRBRBR", "<w:br/>");
		return retStr;
	}
	
	/*
	 * Param 설명부분을 list 형식으로 처리한다.
	 */
	private String stripParamDesc(String str){
		// List items become a Word break followed by a dash: "<li>a</li><li>b</li>" gives "<w:br/>
		// - a<w:br/>  - b". Any other tag text is escaped as &lt; and &gt; before the placeholders
		// are expanded, so the inserted breaks themselves are not escaped.
		String retStr = str.replace("<ul>", "")
		                       .replace("<p>","").replace("</p>", "BRBRBR")
		                       .replace("</ul>","")
		                       .replace("</li>", "")
		                       .replace("</ui>", "")
		                       .replace("<li>","LILILI");
		retStr = retStr.replace("<", "&lt;").replace(">", "&gt;").replace("LILILI", "<w:br/>  - ").replace("BRBRBR", "<w:br/>");
		return retStr;
	}
	
	/*
	 * null 처리
	 */
	private boolean isNull(String source){
		// Treats null and whitespace-only text alike; trimming is done only on the local copy.
		boolean isNullString = false;
		if(source != null){
			source = source.trim();
		}
		if(source == null || "".equals(source)){
			isNullString = true;
		}
		return isNullString;
	}
	
	/*
	 * 클래스 유형을 추출한다.
	 */
	private String getStereoType(ClassDoc cd){
		String name = cd.typeName();
		String stereoName = "";
		// Class name suffixes are checked first; only a class matching none of them falls back to
		// the module type. In an APP module, "OrderSvc" becomes application_base_impl, in a lib
		// module it becomes business_library_impl, and in applib or mgr modules it gets an empty
		// string.
		if(name.endsWith("DAOImpl")){
			stereoName = STEREO_DAO_BASE_IMPL;
		}else if(name.endsWith("MgtImpl")){
			stereoName = STEREO_BIZ_BASE_IMPL;
		}else if(name.endsWith("Batch")){
			stereoName = STEREO_BATCH_IMPL;
		}else if(name.endsWith("UtilImpl")){
			stereoName = STEREO_UTIL_IMPL;
		}else if(name.endsWith("LibImpl")){
			stereoName = STEREO_APP_LIB_IMPL;
		}else if(this.moduleStereoType == MODULE_STEREO_APP){
			stereoName = STEREO_APP_BASE_IMPL;
		}else if(this.moduleStereoType == MODULE_STEREO_BIZLIB){
			stereoName = STEREO_BIZ_LIB_IMPL;
		}
		
		return stereoName;
	}
	
	
}
