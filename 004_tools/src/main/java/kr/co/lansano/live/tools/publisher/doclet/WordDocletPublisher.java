/*
 * Runs as a Javadoc doclet that turns the comments of one module's types into two Word XML
 * specifications, one for interfaces and one for classes. The doclet tool calls the static
 * optionLength and validOptions first; they store the module name, display name, template
 * directory and output directory in static fields. start then builds an instance and calls
 * publish. publish opens five temporary writers and fills each with template fragments, replacing
 * $$...$$ markers with names and cleaned comment text. It routes every interface and class through
 * its handler, closes the writers, and merges the temporaries into two .doc files.
 */
package kr.co.lansano.live.tools.publisher.doclet;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.Doclet;
import com.sun.javadoc.FieldDoc;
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
import kr.co.lansano.live.util.FileUtil;

/**
 * Doclet that builds Word interface and class specifications from Javadoc comments.
 */
public class WordDocletPublisher  extends Doclet implements Publisher {
	
	/**
	 * Template directory handed to Templater when no -tmpdir option was given.
	 */
	private static final String TEMPLATE_DIRECTORY = "doclet";
	/**
	 * Placeholder tokens searched for in template text; each is replaced with String.replace, so
	 * every occurrence within one fragment receives the same value.
	 */
	private static final String INFNAME_PATTERN = "$$INFNAME$$";
	private static final String INFDESC_PATTERN = "$$INFDESC$$";
	private static final String CLASSNAME_PATTERN = "$$CLASSNAME$$";
	private static final String CLASSDESC_PATTERN = "$$CLASSDESC$$";
	private static final String CLASSTYPE_PATTERN = "$$CLASSTYPE$$";
	private static final String ATTRNAME_PATTERN = "$$ATTRNAME$$";
	private static final String ATTRTYPENAME_PATTERN = "$$ATTRTYPENAME$$";
	private static final String ATTRDESC_PATTERN = "$$ATTRDESC$$";
	private static final String MODULENAME_PATTERN = "$$MODULENAME$$";
	private static final String MODULETYPE_PATTERN = "$$MODULETYPE$$";
	private static final String HANGULNAME_PATTERN = "$$HNGNAME$$";
	private static final String OPNAME_PATTERN = "$$OPNAME$$";
	private static final String OPDESC_PATTERN = "$$OPDESC$$";
	private static final String PTYPE_PATTERN = "$$PARAMTYPE$$";
	private static final String PNAME_PATTERN = "$$PARAMNAME$$";
	private static final String PDESC_PATTERN = "$$PARAMDESC$$";
	private static final String RETTYPE_PATTERN = "$$RETURNTYPE$$";
	private static final String RETDESC_PATTERN = "$$RETURNDESC$$";
	private static final String THROW_PATTERN = "$$EXCEPTION$$";
	private static final String LOGIC_PATTERN = "$$BIZLOGIC$$";
	
	/**
	 * Option values are static because the tool calls the static optionLength and validOptions
	 * before start creates an instance; the constructor and publish read them from here.
	 */
	private static String moduleName = null;
	private static String moduleHngName = null;
	private static String tempDirName = null;
	private static String outputDir = null;
	
	/**
	 * Holds one of the MODULE_STEREO_ constants once the constructor has run; -1 only before that.
	 */
	private int moduleStereoType = -1;
	
	protected RootDoc rootDoc = null;

	/**
	 * Default temporary and result file names. validOptions prefixes them with the module name,
	 * and publish prefixes them with the output directory when one is set, so module "ordmgr" with
	 * output "out" yields "out/ordmgr_classspec.doc".
	 */
	private static String classListOutFileName = "classlist.tmp";
	private static String classDescOutFileName = "classdesc.tmp";
	private static String opDescOutFileName = "opdesc.tmp";
	private static String infListOutFileName = "inflist.tmp";
	private static String infDescOutFileName = "infdesc.tmp";
	private static String infSpecOutFileName = "infspec.doc";
	private static String classSpecOutFileName = "classspec.doc";
	
	/**
	 * Module kinds derived from the module name suffix; they select the label in
	 * getMoudleStereoHngName and the branch in getStereoType.
	 */
	private static final int MODULE_STEREO_APPLIB = 0;
	private static final int MODULE_STEREO_BIZLIB = 1;
	private static final int MODULE_STEREO_APP = 2;
	private static final int MODULE_STEREO_BIZ = 3;
	
    /**
     * Tells the doclet tool how many tokens each custom option takes: 2 means the flag plus one
     * value, 0 means the option is not this doclet's.
     */
    public static int optionLength(String option) {
        if ("-module".equals(option)) {
            return 2;
        } else if("-hngname".equals(option)) {
        	return 2;
        } else if("-tmpdir".equals(option)) {
        	return 2;
        } else if("-output".equals(option)) {
        	return 2;
        }
        return 0;
    }

    /**
     * Copies each recognised option value into the static fields and succeeds only when -module
     * was given, so start, and the constructor that reads moduleName, are reached only with a
     * module name. A repeated flag overwrites the earlier value.
     */
    public static boolean validOptions(String options[][], 
                                       DocErrorReporter reporter) {
        for(int i = 0; i < options.length; i++) {
            if(options[i][0].equals("-module")) {
                moduleName = options[i][1];
                System.out.println("Module Name:" + moduleName);
                // Prefixing every file name with the module gives each module its own temporary
                // and result files.
                classListOutFileName = moduleName + "_classlist.tmp";
                classDescOutFileName = moduleName + "_classdesc.tmp";
                opDescOutFileName = moduleName + "_opdesc.tmp";
                infListOutFileName = moduleName + "_inflist.tmp";
                infDescOutFileName = moduleName + "_infdesc.tmp";
                infSpecOutFileName = moduleName + "_infspec.doc";
                classSpecOutFileName = moduleName + "_classspec.doc";
            } else if(options[i][0].equals("-hngname")) {
            	moduleHngName = options[i][1];
            	System.out.println("Module Hangul Name:" + moduleHngName);
            } else if(options[i][0].equals("-tmpdir")) {
            	tempDirName = options[i][1];
            	System.out.println("Template Directory Path :" + tempDirName);
            } else if(options[i][0].equals("-output")) {
            	outputDir = options[i][1];
            	System.out.println("Output Root Directory Path :" + outputDir);
            }
        }
        return moduleName != null;
    }

	/**
	 * Prints a banner and a short description, then runs one publish pass; an IOException is only
	 * printed, and true is returned either way.
	 */
	public static boolean start(RootDoc root) {
		System.out.println("************************************************");
		System.out.println("컴포넌트  및  클래스 명세 자동 생성기 v2.0");
		System.out.println("Copyright(c) Example Corp 2008");
		System.out.println("Author : 홍길동 (author@mail.example)");
		System.out.println("본 프로그램은 제작자 또는 예제회사의 허가없이 임의로 배포 ");
		System.out.println("또는 사용하실 수 없습니다.");
		System.out.println("************************************************");
		System.out.println("Java 소스 파일의 주석으로부터 컴포넌트 및  클래스 명세를 자동으로 생성합니다.");
		try {
			WordDocletPublisher wordDoc = new WordDocletPublisher(root);
			wordDoc.publish();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	public WordDocletPublisher(RootDoc root){
		this.rootDoc = root;
		// Must run after validOptions, since it reads the static moduleName.
		setModuleStereoType(moduleName);
	}
	
	/**
	 * Test order matters because a name ending in "applib" also ends in "lib": "custapplib" gives
	 * APPLIB, "custlib" gives BIZLIB, "ordermgr" gives BIZ, and any other name APP.
	 */
	private void setModuleStereoType(String module) {
		if (module.endsWith("applib")) {
			moduleStereoType = MODULE_STEREO_APPLIB;
		} else if (module.endsWith("lib")) {
			moduleStereoType = MODULE_STEREO_BIZLIB;
		} else if (module.endsWith("mgr")) {
			moduleStereoType = MODULE_STEREO_BIZ;
		} else {
			moduleStereoType = MODULE_STEREO_APP;
		}
	}
	
	/**
	 * Returns the Korean label for the module kind; the fallback label appears only while
	 * moduleStereoType still holds -1.
	 */
	private String getMoudleStereoHngName() {
		switch(moduleStereoType) {
		case MODULE_STEREO_APPLIB : return "어플리케이션 라이브러리 컴포넌트";
		case MODULE_STEREO_BIZLIB : return "라이브러리 컴포넌트";
		case MODULE_STEREO_APP : return "어플리케이션 컴포넌트";
		case MODULE_STEREO_BIZ : return "비즈니스 컴포넌트";
		}
		return "알수 없음";
	}
	

	@Override
	public void publish() throws IOException {
		Templater tmpltr = null;
		// A blank display name keeps the later replace calls from receiving a null replacement and
		// the list title from reading "null_" plus the module.
		if (moduleHngName == null) {
			moduleHngName = "";
		}
						
		if(tempDirName == null) {
			tmpltr = new Templater(TEMPLATE_DIRECTORY);
		} else {
			tmpltr = new Templater(tempDirName);
		}

		// Applied to the already module-prefixed names, e.g. "ordmgr_inflist.tmp" becomes "out" +
		// separator + "ordmgr_inflist.tmp".
		if (outputDir != null) {
			classListOutFileName = outputDir + File.separator + classListOutFileName;
			classDescOutFileName = outputDir + File.separator + classDescOutFileName;
			opDescOutFileName = outputDir + File.separator + opDescOutFileName;
			infListOutFileName = outputDir + File.separator + infListOutFileName;
			infDescOutFileName = outputDir + File.separator + infDescOutFileName;
			infSpecOutFileName = outputDir + File.separator + infSpecOutFileName;
			classSpecOutFileName = outputDir + File.separator + classSpecOutFileName;
		}
		
		// Each temporary is marked for deletion at JVM exit, which comes after the merge below has
		// read it, so only the two merged .doc files remain.
		File infListOutFile = new File(infListOutFileName);
		infListOutFile.deleteOnExit();
		System.out.println("Interface List Output File : " + infListOutFile.getAbsolutePath());
		Writer infListWriter = getWriter(infListOutFile);
		
		File infDescOutFile = new File(infDescOutFileName);
		infDescOutFile.deleteOnExit();
		System.out.println("Interface Description Output File : " + infDescOutFile.getAbsolutePath());
		Writer infDescWriter = getWriter(infDescOutFile);

		File classListOutFile = new File(classListOutFileName);
		classListOutFile.deleteOnExit();
		System.out.println("Class List Output File : " + classListOutFile.getAbsolutePath());
		Writer classListWriter = getWriter(classListOutFile);
		
		File classDescOutFile = new File(classDescOutFileName);
		classDescOutFile.deleteOnExit();
		System.out.println("Class Description Output File : " + classDescOutFile.getAbsolutePath());
		Writer classDescWriter = getWriter(classDescOutFile);
		
		File opDescOutFile = new File(opDescOutFileName);
		opDescOutFile.deleteOnExit();
		System.out.println("Operation Description Output File : " + opDescOutFile.getAbsolutePath());
		Writer opDescWriter = getWriter(opDescOutFile);

		// The interface list file opens the Word document with header, styles and body start, and
		// the description file later closes it, so the two only form a full document when merged
		// in that order.
		infListWriter.write(tmpltr.getTemplate("word.header"));
		infListWriter.write(tmpltr.getTemplate("word.style"));
		infListWriter.write(tmpltr.getTemplate("word.body.begin"));
		// The list title joins display name and module, e.g. display name "주문" and module "ordmgr"
		// give "주문_ordmgr".
		infListWriter.write(
				tmpltr.getTemplate("inf.list.begin")
				.replace(MODULENAME_PATTERN, moduleHngName + "_" + moduleName));
		
		String template = tmpltr.getTemplate("inf.list.header");
		String outString = template
				.replace(MODULENAME_PATTERN, moduleName)
				.replace(MODULETYPE_PATTERN, getMoudleStereoHngName())
				.replace(HANGULNAME_PATTERN, moduleHngName);
		infListWriter.write(outString);
		
		infDescWriter.write(tmpltr.getTemplate("inf.desc.begin"));
		
		// The class list file opens the class document; the operation detail file is the one that
		// later writes the body end and tail.
		classListWriter.write(tmpltr.getTemplate("word.header"));	
		classListWriter.write(tmpltr.getTemplate("word.style"));	
		classListWriter.write(tmpltr.getTemplate("word.body.begin"));	
		classListWriter.write(
				tmpltr.getTemplate("class.list.begin").replace(MODULENAME_PATTERN, moduleName));
		classListWriter.write(tmpltr.getTemplate("class.list.header"));
		template = tmpltr.getTemplate("class.desc.begin");
		outString = template
				.replace(MODULENAME_PATTERN, moduleName);
		classDescWriter.write(outString);
		
		opDescWriter.write(tmpltr.getTemplate("op.desc.begin"));

        // Interfaces and classes are split here: interfaces reach only the two interface writers,
        // and other types only the three class writers.
        ClassDoc[] classes = rootDoc.classes();
        for(int i = 0; i < classes.length; i++) {
        	if ( classes[i].isInterface() ) {
        		handleInterfaceDoc(classes[i], infListWriter, infDescWriter, tmpltr);
        	} else {
        		handleClassDoc(classes[i], classListWriter, classDescWriter, opDescWriter, tmpltr);
        	}
        }
        
        // Each writer gets its closing fragment before close, and close flushes the buffered text,
        // which must reach disk before the merge reads the files.
        infListWriter.write(tmpltr.getTemplate("inf.list.end"));
        infListWriter.close();
        infDescWriter.write(tmpltr.getTemplate("inf.desc.end"));
        infDescWriter.write(tmpltr.getTemplate("word.body.end"));
        infDescWriter.write(tmpltr.getTemplate("word.tail"));
        infDescWriter.close();
        
        classListWriter.write(tmpltr.getTemplate("class.list.end"));
        classListWriter.close();
        classDescWriter.write(tmpltr.getTemplate("class.desc.end"));
        classDescWriter.close();
        opDescWriter.write(tmpltr.getTemplate("op.desc.end"));
        opDescWriter.write(tmpltr.getTemplate("word.body.end"));
        opDescWriter.write(tmpltr.getTemplate("word.tail"));
        opDescWriter.close();
        
        // Source order follows the document structure: the first file holds the document start and
        // the last holds the body end and tail.
        System.out.println("Merge Files into a Single Interface Spec.");
        FileUtil.mergeFile(infSpecOutFileName,
        		new String[] {infListOutFileName, infDescOutFileName}, false);
        System.out.println("Merge Files into a Single Class Spec.");
        FileUtil.mergeFile(classSpecOutFileName,
        		new String[] {classListOutFileName, classDescOutFileName, opDescOutFileName}, false);
	}
	
	/**
	 * Writes one row to the interface list, then a description table headed by the interface, with
	 * one row per method.
	 */
	protected void handleInterfaceDoc(ClassDoc cd, Writer infListWriter, Writer infDescWriter, Templater tmpltr) throws IOException {
		
		String  className = cd.typeName();
		String classDesc = getClassComment(cd);
		System.out.println("Processing... " + className);
		
		String template = tmpltr.getTemplate("inf.list.row");
		String outString = template
				.replace(INFNAME_PATTERN, className)
				.replace(INFDESC_PATTERN, classDesc);
		infListWriter.write(outString);
		
		
		template = tmpltr.getTemplate("inf.desc.header");
		outString = template
				.replace(MODULENAME_PATTERN, moduleName)
				.replace(INFNAME_PATTERN, className)
				.replace(INFDESC_PATTERN, classDesc)
				.replace(HANGULNAME_PATTERN, moduleHngName);
		infDescWriter.write(outString);
		
		MethodDoc[] mds = cd.methods();
		for(int i = 0; i < mds.length; i++) {
			handleOperationDoc(cd, mds[i], infDescWriter, tmpltr);
		}	
		
		infDescWriter.write(tmpltr.getTemplate("inf.desc.table.end"));
		infDescWriter.write(tmpltr.getTemplate("word.emptyline"));
		
	}
	
	/**
	 * Writes one class list row, then a class description table with one row per field followed by
	 * one row per method. Each method also gets a full detail block in the operation file.
	 */
	protected void handleClassDoc(ClassDoc cd, Writer classListWriter, Writer classDescWriter, 
			Writer opDescWriter, Templater tmpltr) throws IOException {
		
		String  className = cd.typeName();
		String classDesc = getClassComment(cd);
		String stereoType = getStereoType(cd);
		System.out.println("Processing... " + className);
		
		/***********  Class List Write ************/
		String template = tmpltr.getTemplate("class.list.row");
		String outString = template
				.replace(CLASSNAME_PATTERN, className)
				.replace(CLASSDESC_PATTERN, classDesc)
				.replace(CLASSTYPE_PATTERN, stereoType);
		classListWriter.write(outString);
		
		/***********  Operation List Write ************/
		template = tmpltr.getTemplate("class.desc.table.begin");
		outString = template
				.replace(MODULENAME_PATTERN, moduleName)
				.replace(CLASSNAME_PATTERN, className)
				.replace(CLASSDESC_PATTERN, classDesc)
				.replace(CLASSTYPE_PATTERN, stereoType)
				.replace(HANGULNAME_PATTERN, moduleHngName);
		classDescWriter.write(outString);
		
		/***********  Attribute List Write ************/
		FieldDoc[] fds = cd.fields();
		for(int i = 0; i < fds.length; i++) {
			handleFieldDoc(fds[i], classDescWriter, tmpltr);
		}
		classDescWriter.write(tmpltr.getTemplate("class.desc.opheader"));
		// Built once per class and written again at the start of every method's detail block, so
		// each block names its class.
		template = tmpltr.getTemplate("op.desc.class.header");
		String classHeader = template
				.replace(MODULENAME_PATTERN, moduleName)
				.replace(CLASSNAME_PATTERN, className)
				.replace(CLASSDESC_PATTERN, classDesc)
				.replace(CLASSTYPE_PATTERN, stereoType)
				.replace(HANGULNAME_PATTERN, moduleHngName);
		
		MethodDoc[] mds = cd.methods();
		for(int i = 0; i < mds.length; i++) {
			handleMethodDoc(cd, mds[i], classHeader, classDescWriter, opDescWriter, tmpltr);
		}
		
		classDescWriter.write(tmpltr.getTemplate("class.desc.table.end"));	
		classDescWriter.write(tmpltr.getTemplate("word.emptyline"));	
	}
	
	/**
	 * Fills one method row of an interface description table with the method name and its cleaned
	 * comment text.
	 */
	protected void handleOperationDoc(ClassDoc cd, MethodDoc md, Writer infDescWriter, 
			Templater tmpltr) throws IOException {
		
		String opName = md.name();
		String opDesc = md.commentText();
		opDesc = stripTag(opDesc);
		
		String template = tmpltr.getTemplate("inf.desc.oprow");
		String outString = template
				.replace(OPNAME_PATTERN, opName)
				.replace(OPDESC_PATTERN, opDesc);
		infDescWriter.write(outString);
	}
	
	/**
	 * When the class's first interface yields a matching method, its comment is the operation
	 * description and the source of parameters, parameter tags, return type and return tag. The
	 * class method's own comment fills the business logic field. Without a match, the class method
	 * supplies all of them.
	 */
	protected void handleMethodDoc(ClassDoc cd, MethodDoc md, String classHeaderStr, 
			Writer classDescWriter, Writer opDescWriter, 
			Templater tmpltr) throws IOException {
		
		String opName = md.name();
		MethodDoc infmd = findInterfaceMethod(md, cd);
		MethodDoc docMethod = null;
		
		String opDesc = null;
		String opImplDesc = null;
		if (infmd == null) {
			opDesc = stripTag(md.commentText());
			opImplDesc = opDesc;
			docMethod = md;
		} else {
			opDesc = stripTag(infmd.commentText());
			opImplDesc = stripTag(md.commentText());
			docMethod = infmd;
		}
		
		/**********   Operation List Write *************/
		String template = tmpltr.getTemplate("class.desc.oprow");
		String outString = template
				.replace(OPNAME_PATTERN, opName)
				.replace(OPDESC_PATTERN, opDesc);
		classDescWriter.write(outString);
		
		/**********   Operation Details Write *************/
		opDescWriter.write(classHeaderStr);
		template = tmpltr.getTemplate("op.desc.opheader");
		outString = template
				.replace(OPNAME_PATTERN, opName)
				.replace(OPDESC_PATTERN, opDesc);
		opDescWriter.write(outString);
		
		opDescWriter.write(tmpltr.getTemplate("op.desc.param.header"));
		
		/**************
		 * 인자 목록 처리 
		 **************/
		
		Parameter[] params = docMethod.parameters();
		// Tags come from docMethod so their names match its parameter list.
		ParamTag[] paramTags = docMethod.paramTags();
		ParamTag tag = null;
		// A method without parameters still gets one N/A row, so the parameter table never has
		// zero rows.
		if (params.length == 0) {
			writeEmptyParameterRow(opDescWriter, tmpltr);
		} else {	
			for (int i = 0; i < params.length; i++) {
				// Tags are matched by parameter name, not position, so a reordered or missing
				// @param still lands on the right row or leaves it blank.
				tag = findParamTag(params[i], paramTags);
				handleParameter(params[i], tag, opDescWriter, tmpltr);
			}
		}
		
		opDescWriter.write(tmpltr.getTemplate("op.desc.param.tail"));
		
		/**************
		 * Return 처리
		 **************/
		opDescWriter.write(tmpltr.getTemplate("op.desc.return.header"));
		
		String retType = docMethod.returnType().typeName();	
		
		// Only the first @return tag is used; with none the description stays empty.
		Tag[] retTags = docMethod.tags("@return");
		String retDesc = "";
		if (retTags.length > 0) {
			retDesc =retTags[0].text();  
			retDesc = stripParamDesc(retDesc);
			
		} 
	
		template = tmpltr.getTemplate("op.desc.return.row");
		outString = template
				.replace(RETTYPE_PATTERN, retType)
				.replace(RETDESC_PATTERN, retDesc);
		opDescWriter.write(outString);
		
		/**************
		 * Throw 처리
		 **************/
		
		String throwDesc = "";	
		// Throws tags come from the class method md, not docMethod, and only the first one is
		// shown.
		ThrowsTag[] throwTags = md.throwsTags();
		if (throwTags.length > 0) {
			throwDesc = stripParamDesc(throwTags[0].text());
		} 
		template = tmpltr.getTemplate("op.desc.throw");
		outString = template.replace(THROW_PATTERN, throwDesc);
		opDescWriter.write(outString);
		
	
		// The business logic field holds the class method's own comment, which equals opDesc when
		// no interface method was found.
		template = tmpltr.getTemplate("op.desc.etc");
		outString = template.replace(LOGIC_PATTERN, opImplDesc);
		opDescWriter.write(outString);
		opDescWriter.write(tmpltr.getTemplate("op.desc.optail"));
		opDescWriter.write(tmpltr.getTemplate("word.emptyline"));
	}
	
	/**
	 * Writes one attribute row with the field's name, simple type name and comment; the comment is
	 * written without stripTag or stripParamDesc cleanup.
	 */
	protected void handleFieldDoc(FieldDoc fd, Writer classDescWriter, Templater tmpltr) throws IOException {
		String attrName = fd.name();
		String attrTypeName = fd.type().simpleTypeName();
		String attrDesc = fd.commentText();
		
		String template = tmpltr.getTemplate("class.desc.fieldrow");
		String outString = template
				.replace(ATTRNAME_PATTERN, attrName)
				.replace(ATTRDESC_PATTERN, attrDesc)
				.replace(ATTRTYPENAME_PATTERN, attrTypeName);
		classDescWriter.write(outString);
	}
	
	/**
	 * Cached per instance on first use, since the N/A row never varies between methods.
	 */
	private String emptyParamRowStr = null;
	protected void writeEmptyParameterRow(Writer opDescWriter, Templater tmpltr) throws IOException {
		if (emptyParamRowStr == null) {
			emptyParamRowStr = tmpltr.getTemplate("op.desc.param.row")
							.replace(PTYPE_PATTERN, "N/A")
							.replace(PNAME_PATTERN, "N/A")
							.replace(PDESC_PATTERN, "해당 사항 없음");		
		}
		
		opDescWriter.write(emptyParamRowStr);
	}
	
	/**
	 * Writes one parameter row; a missing tag gives an empty description, and stripParamDesc turns
	 * list items into Word line breaks.
	 */
	protected void handleParameter(Parameter param, ParamTag paramTag, 
			Writer opDescWriter, Templater tmpltr) throws IOException {
		
		String paramName = param.name();
		String paramType = param.typeName();
		String paramDesc = (paramTag == null) ? "" : paramTag.parameterComment();
		paramDesc = stripParamDesc(paramDesc);
		
		String template = tmpltr.getTemplate("op.desc.param.row");
		String outString = template
				.replace(PTYPE_PATTERN, paramType)
				.replace(PNAME_PATTERN, paramName)
				.replace(PDESC_PATTERN, paramDesc);
		
		opDescWriter.write(outString);
	}
	
	/**
	 * Returns the first tag whose name equals the parameter name, or null when no tag names it.
	 */
	private ParamTag findParamTag(Parameter param, ParamTag[] tags) {
		String paramName = param.name();
		ParamTag tag = null;
		
		for (int i = 0; i < tags.length; i++) {
			if (paramName.equals(tags[i].parameterName())) {
				tag = tags[i];
				break;
			}
		}
		
		return tag;
	}
	
	private Writer getWriter(File outfile) throws IOException {
		// FileWriter uses the platform default encoding and replaces any existing file content.
		Writer buffered = new BufferedWriter(new FileWriter(outfile));		
		return buffered;
	}
	
	/**
	 * Uses the class comment, or the first interface's comment when it is null or blank; a class
	 * with no interfaces falls back to its own comment, which stays blank.
	 */
	private String getClassComment(ClassDoc cd) {
		String classDesc = cd.commentText();
		if (isNull(classDesc)) {
			ClassDoc interfaceDoc = getInterfaceOf(cd);
			classDesc = interfaceDoc.commentText();
		}
		
		classDesc = stripTag(classDesc);
		return classDesc;
	}
	
	/**
	 * Returns the first implemented interface, or the class itself when it implements none.
	 */
	private ClassDoc getInterfaceOf(ClassDoc cd) {
		ClassDoc[] interfaces = cd.interfaces(); 
		if (interfaces.length > 0) {
			return interfaces[0];
		}
		return cd;
	}
	
	/**
	 * Looks up md via the doclet toolkit's Util.findMethod in the type chosen by getInterfaceOf; a
	 * null result sends handleMethodDoc down its class-comment branch.
	 */
	private MethodDoc findInterfaceMethod(MethodDoc md, ClassDoc cd) {
		return Util.findMethod(getInterfaceOf(cd), md);
	}
	
	/**
	 * Traced: "<p>Loads</p><b>x</b>" loses "<p>", gets the marker for "</p>", then loses every
	 * remaining angle bracket, giving "LoadsBRBRBRbx/b".
	 */
	private String stripTag(String str) {
		String retStr =	str.replace("<p>", "")
				  .replace("<ul>", "")
				  .replace("</ul>", "")
				  .replace("</p>", "BRBRBR")
				  .replace("<", "")
				  .replace(">", "");	
		
		// The marker becomes a Word break only after the escaping step, so the inserted tag keeps
		// its brackets; the example ends as "Loads<w:br/>bx/b".
		return retStr.replace("<", "&lt;")
			.replace(">", "&gt;")
			.replace("BRBRBR", "<w:br/>");
	}
	
	/**
	 * Unlike stripTag, other tags are kept as visible text via escaping, and list items become
	 * bulleted lines: "<ul><li>a</li><li>b</li></ul>" becomes "<w:br/>  - a<w:br/>  - b".
	 */
	private String stripParamDesc(String str) {
		String retStr =	str
		   .replace("<ul>", "")
		   .replace("<p>", "")
		   .replace("</p>", "BRBRBR")
		   .replace("</ul>", "")
		   .replace("</li>", "")
		   .replace("</ui>", "")
		   .replace("<li>", "LILILI");
		
		return retStr.replace("<", "&lt;")
			.replace(">", "&gt;")
			.replace("LILILI", "<w:br/>  - ")
			.replace("BRBRBR", "<w:br/>");
	}
	
	/**
	 * True for null, empty or whitespace-only text; trimming touches only the local copy.
	 */
	private boolean isNull(String source) {
		boolean isNullString = false;
		if(source != null) {
			source = source.trim();
		}

		if((source == null) || ("".equals(source))) {
			isNullString = true;
		}

		return isNullString;
	}
	
	/**
	 * Stereotype labels written into the class list and class description headers.
	 */
	protected static final String STEREO_APP_BASE_IMPL = "application_base_impl";
	protected static final String STEREO_APP_LIB_IMPL = "application_library_impl";
	protected static final String STEREO_APP_VARY_IMPL = "application_variant_impl";
	
	protected static final String STEREO_UTIL_IMPL = "utility_class";
	protected static final String STEREO_BATCH_IMPL = "batch_class";
		
	protected static final String STEREO_BIZ_BASE_IMPL = "business_base_impl";
	protected static final String STEREO_BIZ_LIB_IMPL = "business_library_impl";
	protected static final String STEREO_BIZ_VARY_IMPL = "business_variant_impl";
	
	protected static final String STEREO_DAO_BASE_IMPL = "dao_base_impl";
	protected static final String STEREO_DAO_VARY_IMPL = "dao_variant_impl";
	
	protected static final String STEREO_APP_INF = "application_interface";
	protected static final String STEREO_BIZ_INF = "business_interface";
	protected static final String STEREO_LIB_INF = "library_interface";
	protected static final String STEREO_APPLIB_INF = "application_library_interface";
	
	/**
	 * Class-name suffixes are tested before the module kind, so "OrderDAOImpl" is dao_base_impl in
	 * any module. In an "ordermgr" module, "OrderImpl" gives business_base_impl and "OrderService"
	 * gives business_interface. An empty label results only when no branch matches, i.e.
	 * moduleStereoType is still -1.
	 */
	protected String getStereoType(ClassDoc cd) {
		String name = cd.typeName();
		String stereoName = "";
		
		// "MgtImpl", "UtilImpl" and "LibImpl" also end in "Impl", so these suffix checks must come
		// before the per-module "Impl" tests.
		if (name.endsWith("DAOImpl")) {
			stereoName = STEREO_DAO_BASE_IMPL;
		} else if (name.endsWith("MgtImpl")) {
			stereoName = STEREO_BIZ_BASE_IMPL;
		} else if (name.endsWith("Batch")) {
			stereoName = STEREO_BATCH_IMPL;
		} else if (name.endsWith("UtilImpl")) {
			stereoName = STEREO_UTIL_IMPL;
		} else if(name.endsWith("LibImpl")) {
			stereoName = STEREO_APP_LIB_IMPL;
		} else if(moduleStereoType == MODULE_STEREO_APP) {
			if (name.endsWith("Impl")) {
				stereoName = STEREO_APP_BASE_IMPL;
			} else {
				stereoName = STEREO_APP_INF;
			}
		} else if(moduleStereoType == MODULE_STEREO_BIZLIB) {
			if (name.endsWith("Impl")) {
				stereoName = STEREO_BIZ_LIB_IMPL;
			} else {
				stereoName = STEREO_LIB_INF;
			}
		} else if(moduleStereoType == MODULE_STEREO_BIZ) {
			if (name.endsWith("Impl")) {
				stereoName = STEREO_BIZ_BASE_IMPL;
			} else {
				stereoName = STEREO_BIZ_INF;
			}
		} else if(moduleStereoType == MODULE_STEREO_APPLIB) {
			if (name.endsWith("Impl")) {
				stereoName = STEREO_APP_LIB_IMPL;
			} else {
				stereoName = STEREO_APPLIB_INF;
			}
		}
		
		return stereoName;
	}
	
}
