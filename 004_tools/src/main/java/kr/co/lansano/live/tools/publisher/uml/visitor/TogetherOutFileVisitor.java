/*
 * Prints a plain-text trace of a model traversal to standard output. For each element, beforeVisit
 * prints a tagged label with the element's id or name, and afterVisit prints a closing tag picked
 * by the element's type code. open() and close() do nothing, so the visitor needs no setup and
 * holds no resources between calls.
 */
package kr.co.lansano.live.tools.publisher.uml.visitor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;
import kr.co.lansano.live.tools.publisher.uml.annotation.AnnotationElement;
import kr.co.lansano.live.tools.publisher.uml.annotation.ClassDiagramElement;
import kr.co.lansano.live.tools.publisher.uml.annotation.EdgeElement;
import kr.co.lansano.live.tools.publisher.uml.annotation.NotationElement;
import kr.co.lansano.live.tools.publisher.uml.model.AssociationAttributeElement;
import kr.co.lansano.live.tools.publisher.uml.model.AssociationElement;
import kr.co.lansano.live.tools.publisher.uml.model.AttributeElement;
import kr.co.lansano.live.tools.publisher.uml.model.ClassElement;
import kr.co.lansano.live.tools.publisher.uml.model.InterfaceElement;
import kr.co.lansano.live.tools.publisher.uml.model.OperationElement;
import kr.co.lansano.live.tools.publisher.uml.model.PackageElement;
import kr.co.lansano.live.tools.publisher.uml.model.RealizationElement;

/**
 * Together 포맷으로 EA 모델을 표준 출력으로 출력한다.
 */
public class TogetherOutFileVisitor implements ModelVisitor {

	private PrintStream out = null;
	private String fileName = null;
	
	/**
	 * 생성자
	 */
	public TogetherOutFileVisitor( String name ) throws FileNotFoundException{
		// Only keeps the name; nothing is opened, either here or in open().
		this.fileName = name;
	}
	
	public void beforeVisit( BaseElement elem ){
		// Each label goes to standard output on its own line. For a type code with no case in
		// getOpenText, the text "null" is printed.
		System.out.println( getOpenText(elem) );
	}

    public void afterVisit( BaseElement elem ){
		// The closing line is chosen by type code in getCloseText.
		System.out.println( getCloseText(elem) );
	}
	
	/**
	 * 시작할 때 할 것이 없다.
	 */
	public void open() throws IOException{
	}
	
	/**
	 * 끝날 때 할 것이 없다.
	 */
	public void close(){
	}
	
	/**
	 * 요소의 시작 텍스트를 반환한다.
	 */
	private String getOpenText( BaseElement elem ){
		// Most types print their id, while CLASSDIAGRAM, OPERATION and ATTRIBUTE print their name.
		// PACKAGE prints both, so a package with id "P1" and name "core" gives "<Package> P1
		// core". Each case casts to the class its type code implies.
		int type = elem.type();
		String text = null;
		switch( type ){
		case BaseElement.MODEL:
			text = "<Model> " + elem.getID();
			break;
		case BaseElement.PACKAGE:
			PackageElement pe = (PackageElement)elem;
			text = "<Package> " + pe.getID() + " " + pe.getName(); 
			break;
		case BaseElement.CLASS:
			ClassElement ce = (ClassElement)elem;
			text = "<Class> " + ce.getID();
			break;
		case BaseElement.INTERFACE:
			InterfaceElement ie = (InterfaceElement)elem;
			text = "<Interface> " + ie.getID();
			break;
		case BaseElement.ANNOTATION:
			AnnotationElement ae = (AnnotationElement)elem;
			text = "<Annotation> " + ae.getID();
			break;
		case BaseElement.CLASSDIAGRAM:
			ClassDiagramElement cde = (ClassDiagramElement)elem;
			text = "<ClassDiagram> " + cde.getName();
			break;
		case BaseElement.NOTATION:
			NotationElement ne = (NotationElement)elem;
			text = "<Notation> " + ne.getID();
			break;
		case BaseElement.OPERATION:
			OperationElement oe = (OperationElement)elem;
			text = "<Operation> " + oe.getName();
			break;
		case BaseElement.ATTRIBUTE:
			AttributeElement ate = (AttributeElement)elem;
			text = "<Attribute> " + ate.getName();
			break;
		case BaseElement.DEPENDENCY:
			RealizationElement re = (RealizationElement)elem;
			
			text = "<Realization> " + re.getID();
			break;
		case BaseElement.EDGE:
			EdgeElement ee = (EdgeElement)elem;
			// Edges print only their own id, with nothing about their source or target.
			text = "<Edge> " + ee.getID();
			break;
		case BaseElement.DERIVEATTRIBUTE:
			AssociationAttributeElement dte = (AssociationAttributeElement)elem;
			text = "<AssociationAttribute> " + dte.getID();
			break;
		case BaseElement.ASSOCIATION:
			AssociationElement ase = (AssociationElement)elem;
			text = "<Association> " + ase.getID();
			break;
		}
		return text;
	}

	/**
	 * 관련 <~> 태그 종결 텍스트 반환
	 */
	private String getCloseText( BaseElement elem ){
		// Returns, for each type code, the same XML end tags that the EMX writer uses. For a type
		// code not listed it returns null.
		int type = elem.type();
		String text = null;
		switch( type ){
		case BaseElement.MODEL:
			text = "</uml:Model>"; 
			break;
		case BaseElement.PACKAGE:
		case BaseElement.CLASS:
		case BaseElement.INTERFACE:
		case BaseElement.ASSOCIATION:
			text = "</packagedElement>";
			break;
		case BaseElement.ANNOTATION: 
			text = "</eAnnotations>";
			break;
		case BaseElement.CLASSDIAGRAM: 
			text = "</contents>";
			break;
		case BaseElement.NOTATION: 
			text = "</children>";
			break;
		case BaseElement.EDGE:
			text = "</edges>";
			break;
		case BaseElement.OPERATION:
			text = "</ownedOperation>";
			break;
		case BaseElement.ATTRIBUTE:
		case BaseElement.DERIVEATTRIBUTE:
			text = "</ownedAttribute>";
			break;
		case BaseElement.DEPENDENCY:
			text = "</interfaceRealization>";
			break;
		}
		return text;
	}
}
