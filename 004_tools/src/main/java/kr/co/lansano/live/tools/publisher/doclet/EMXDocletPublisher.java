/*
 * Javadoc doclet that turns the classes javadoc hands it into a UML model and writes that model to
 * a single .emx file. Javadoc calls optionLength and validOptions first, and these store -module
 * and -packagename in static fields. start then builds an instance whose constructor passes those
 * fields to a new Model. publish fills the model from the RootDoc, runs two coordinate-arranging
 * passes and ends with a writer pass.
 */
package kr.co.lansano.live.tools.publisher.doclet;

import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.RootDoc;

import java.io.IOException;

import kr.co.lansano.live.tools.publisher.uml.Model;
import kr.co.lansano.live.tools.publisher.uml.visitor.EMXOutFileVisitor;
import kr.co.lansano.live.tools.publisher.uml.visitor.ModelVisitor;
import kr.co.lansano.live.tools.publisher.uml.visitor.NotationArrangeVisitor;

/**
 *
 * <b>설명 </b><br>
 * Java 소스 파일의 주석으로 부터 컴포넌트 내부 클래스 다이어그램을 생성하는
 * emx 파일을 생성한다.
 *<p>
 */

public class EMXDocletPublisher extends UMLBaseDocletPublisher {

	/**
	 * Static because validOptions is static: it writes these and the constructor reads them, so
	 * validOptions must run first. If an option is repeated, its last value is kept.
	 */
	private static String moduleName = null;
	private static String packageName = null;

	private Model model = null;
	private RootDoc rootDoc = null;

	/**
	 * Tells javadoc how many tokens each option takes: 2 means the flag plus one value, and 0
	 * marks an option this doclet does not know.
	 */
	public static int optionLength(String option) {
		if("-module".equals(option))
			return 2;
		if("-packagename".equals(option))
			return 2;
		return 0;
	}

	public static boolean validOptions(String options[][],DocErrorReporter reporter) {

		for(int i=0;i<options.length;i++) {
			if(options[i][0].equals("-module")) {
				moduleName = options[i][1];
				System.out.println("Module Name:"+moduleName);
			} else if(options[i][0].equals("-packagename")) {
				packageName = options[i][1];
				System.out.println("Module Package:"+packageName);
			}
		}

		// Returning false makes javadoc stop, so -module is required while -packagename may stay
		// null.
		return (moduleName!=null);
	}

	public EMXDocletPublisher(RootDoc root) {
		rootDoc = root;
		model = new Model(moduleName,packageName);
	}

	public static boolean start(RootDoc root) {

		System.out.println("************************************************");
		System.out.println("컴포넌트 내부 클래스 다이어그램 자동 생성기 v1.0");
		System.out.println("Copyright(c) 예시소프트 2008");
		System.out.println("Author : 홍길동 (hong@vendor.example)");
		System.out.println("본 프로그램은 제작자 또는 예시소프트의 허가없이 임의로 배포 ");
		System.out.println("또는 사용하실 수 없습니다.");
		System.out.println("************************************************");

		System.out.println("Java 소스 파일의 주석으로부터 컴포넌트 내부 클래스 다이어그램 파일을 자동생성합니다.");

		EMXDocletPublisher emxdoclet = new EMXDocletPublisher(root);

		try {
			emxdoclet.publish();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The IOException is only printed, and start returns true either way.
		return true;
	}

	@Override
	public void publish() throws IOException {

		System.out.println("Generating UML Element...");
		buildModel(model,rootDoc);

		System.out.println("Arrange Notation Coordinates...");

		// Each visitor goes through open, visit and close in that order, and both arrangement
		// passes finish before the writer visits the model.
		ModelVisitor visitor = new NotationArrangeVisitor(3);
		visitor.open();
		model.visit(visitor,true);
		visitor.close();

		visitor = new NotationArrangeVisitor(2);
		visitor.open();
		model.visit(visitor,false);
		visitor.close();

		String outFileName = model.name() + ".emx";

		System.out.println("Writing a EMX file... "+outFileName);

		visitor = new EMXOutFileVisitor(outFileName);
		visitor.open();
		model.visit(visitor,false);
		visitor.close();
	}
}
