/*
 * Writes a model tree as EMX XML (an XMI document) to a file. A traversal drives it: it calls
 * open() once to create the stream and write the header. It then calls beforeVisit and afterVisit
 * around each element, and finally close() to write the root end tag. Each element's type code
 * picks the start tag in getOpenText and the matching end tag in getCloseText, so the nesting in
 * the file follows the order of the before and after calls. Notation and edge elements get
 * multi-line fragments that include style, layout and bendpoint children.
 */
package kr.co.lansano.live.tools.publisher.uml.visitor;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
 * EMX 포맷으로 EA 모델을 파일로 출력한다.
 */
public class EMXOutFileVisitor implements ModelVisitor {

	// EMX 시작 헤더
	private static final String EMX_HEADER = 
		"<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n" + 
	    "<?com.ibm.xtools.emf.core.signature \n" +
	    "    <signature id=\"com.ibm.xtools.uml.msl.model\" version=\"7.0.0\">\n" +
	    "    <feature description=\"\" name=\"com.ibm.xtools.ruml.feature\" url=\"\" version=\"7.0.0\"/>\n" +
	    "    </signature>?>\n" +
	    "<?com.ibm.xtools.emf.core.signature \n" + 
	    "    <signature id=\"com.ibm.xtools.mmi.ui.signatures.diagram\" \n" + 
	    "    version=\"7.0.0\">\n" +
	    "    <feature description=\"\" name=\"Rational Modeling Platform (com.ibm.xtools.rmp)\" url=\"\" version=\"7.0.0\"/>\n" +
	    "    </signature>?>\n" +
	    "<xmi:XMI xmi:version=\"2.0\" \n" + 
	    "    xmlns:xmi=\"http://www.omg.org/XMI\" \n" + 
	    "    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" +
	    "    xmlns:Default=\"http:///schemas/Default/1\" \n" + 
	    "    xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\" \n" +
	    "    xmlns:notation=\"http://www.eclipse.org/gmf/runtime/1.0.1/notation\" \n" + 
	    "    xmlns:uml=\"http://www.eclipse.org/uml2/2.1.0/UML\" \n" +
	    "    xmlns:umlnotation=\"http://www.ibm.com/xtools/1.5.2/Umlnotation\" \n" + 
	    "    xsi:schemaLocation=\"http:///schemas/Default/1 pathmap://UML2_MSL_PROFILES/Default.epx#_IN8k8MmBEdqBcN1R6EvWUw?Default/Default?\">\n"		    
	    ;	
	    
	// EMX 종료 태그
	private static final String EMX_TAIL = "</xmi:XMI>";

	/**
	 * Stays null until open() runs, so calling beforeVisit, afterVisit or close before open()
	 * throws NullPointerException. All output goes through this one stream.
	 */
	private PrintStream out = null;
	private String fileName = null;
	
	/**
	 * 생성자
	 */
	public EMXOutFileVisitor( String name ) throws FileNotFoundException{
		// Only stores the path and touches no file. A bad path shows up later, as a
		// FileNotFoundException thrown from open().
		this.fileName = name;
	}
	
	public void beforeVisit( BaseElement elem ){
		// If getOpenText has no case for the element's type code it returns null, and println
		// writes the text "null" into the file.
		out.println( getOpenText(elem) );
	}

    public void afterVisit( BaseElement elem ){
		// These calls must come in reverse order of the matching beforeVisit calls, or the end
		// tags will not nest inside their start tags.
		out.println( getCloseText(elem) );
	}

    	
	/**
	 * 시작할 때 파일을 개방한다.
	 */
	public void open() throws IOException{
		// Autoflush is off, so output stays buffered until close(). The charset name must match
		// the encoding declared in EMX_HEADER; a name the platform does not support throws
		// UnsupportedEncodingException, which is an IOException.
		this.out = new PrintStream( new FileOutputStream( fileName ), false, "euc-kr" );
		// The header opens the xmi:XMI root element, which only EMX_TAIL closes.
		out.println( EMX_HEADER );
	}
	
	/**
	 * 끝날 때 파일을 닫는다.
	 */
	public void close(){
		// The root end tag is written last so that every element written before it sits inside the
		// root.
		out.println( EMX_TAIL );
		out.flush();
		out.close();
	}
	
	/**
	 * 요소의 시작 태그 텍스트를 반환한다.
	 */
	private String getOpenText( BaseElement elem ){
		// Each case casts to the class its type code implies, so an element whose type() does not
		// agree with its class throws ClassCastException.
		int type = elem.type();
		String text = null;
		switch( type ){
		case BaseElement.MODEL:
			// The model tag takes its name attribute from getID and has no xmi:id.
			text = "<uml:Model name=" + '"'+ elem.getID() + '"' + ">";
			break;
		case BaseElement.PACKAGE:
			PackageElement pe = (PackageElement)elem;
			text = "<packagedElement xmi:type=" + '"' + "uml:Package" + '"';
			text += " xmi:id=" + '"' + pe.getID() + '"';
			text += " name=" + '"' + pe.getName() + '"' + ">";
			break;
		case BaseElement.CLASS:
			ClassElement ce = (ClassElement)elem;
			text = "<packagedElement xmi:type=" + '"' + "uml:Class" + '"';
			text += " xmi:id=" + '"' + ce.getID() + '"';
			text += " name=" + '"' + ce.getName() + '"';
			// A null list string means the class gets no clientDependency attribute, and the tag
			// closes straight away.
			String depends = ce.getDependencyListString(" ");
			if( depends == null ){
				text += ">";
			}
			else{
				text += " clientDependency=" + '"' + depends +  '"' + ">";
			}
			break;
		case BaseElement.INTERFACE:
			InterfaceElement ie = (InterfaceElement)elem;
			text = "<packagedElement xmi:type=" + '"' + "uml:Interface" + '"';
			text += " xmi:id=" + '"' + ie.getID() + '"';
			text += " name=" + '"' + ie.getName() + '"' + ">";
			break;
		case BaseElement.ANNOTATION:
			AnnotationElement ae = (AnnotationElement)elem;
			text = "<eAnnotations source=" + '"' + ae.getID() + '"' + ">";
			break;
		case BaseElement.CLASSDIAGRAM:
			ClassDiagramElement cde = (ClassDiagramElement)elem;
			text = "<contents xmi:type=" + '"' + "notation:Diagram" + '"';
			text += " type=" + '"' + "Class" + '"';
			text += " name=" + '"' + cde.getName() + '"' + ">";
			break;
		case BaseElement.NOTATION:
			NotationElement ne = (NotationElement)elem;
			text = getNotationOpenText(ne);
			break;
		case BaseElement.EDGE:
			EdgeElement ee = (EdgeElement)elem;
			text = getEdgeOpenText(ee);
			break;
		case BaseElement.OPERATION:
			OperationElement oe = (OperationElement)elem;
			text = "<ownedOperation name=" + '"' + oe.getName() + '"';
			text += " visibility=" + '"' + oe.getVisibilityString() + '"' + ">";
			break;
		case BaseElement.ATTRIBUTE:
			AttributeElement ate = (AttributeElement)elem;
			text = "<ownedAttribute name=" + '"' + ate.getName() + '"';
			text += " visibility=" + '"' + ate.getVisibilityString() + '"';
			
			// The type attribute holds the id of the element that serves as the attribute's type.
			// With no type, the attribute is left out.
			PackageElement ape = ate.getAttributeType();
			if(ape == null){
				text += ">";
			}
			else{
				text += " type=" + '"' + ape.getID() + '"' + ">";
			}
			break;
		case BaseElement.DEPENDENCY:
			// The DEPENDENCY type code is written as an interfaceRealization. Supplier and client
			// must both be non-null, or getID throws NullPointerException.
			RealizationElement re = (RealizationElement)elem;
			
			text = "<interfaceRealization xmi:id=" + '"' + re.getID() + '"';
			text += " supplier=" + '"' + re.getSupplier().getID() + '"';
			text += " client=" + '"' + re.getClient().getID() + '"';
			text += " contract=" + '"' + re.getSupplier() + '"'  + ">";
			break;
		case BaseElement.DERIVEATTRIBUTE:
			
			AssociationAttributeElement dte = (AssociationAttributeElement)elem;
			// Unlike a plain ATTRIBUTE, this tag carries its own xmi:id, isDerived="true" and the
			// id of its association. getAssociation must therefore not return null.
			text = "<ownedAttribute xmi:id=" + '"' + dte.getID() + '"'; 
			text += " name=" + '"' + dte.getName() + '"';
			text += " visibility=" + '"' + dte.getVisibilityString() + '"';
			
			PackageElement dpe = dte.getAttributeType();
			if(dpe != null){
				text += " type=" + '"' + dpe.getID() + '"';	
			}
			
			String associationID = dte.getAssociation().getID();
			text += " isDerived=" + '"' + "true" + '"';
			// The trailing newline, together with println, leaves a blank line after this tag.
			text += " association=" + '"' + associationID + '"' + ">\n";
			break;
		case BaseElement.ASSOCIATION:
			AssociationElement ase = (AssociationElement)elem;
			text = "<packagedElement xmi:type=" +'"' +"uml:Association" + '"';
			text += " xmi:id=" + '"' + ase.getID() + '"';
			// The member-end ids are joined with a single space to fill one memberEnd attribute.
			text += " memberEnd=" + '"' + ase.getMemberEndString(" ") +'"' + ">"; 
			break;
		}
		return text;
	}

	/**
	 * 관련 <~> 태그 종결 텍스트 반환
	 */
	private String getCloseText( BaseElement elem ){
		// Mirrors the cases in getOpenText. PACKAGE, CLASS, INTERFACE and ASSOCIATION share one
		// end tag, as do ATTRIBUTE and DERIVEATTRIBUTE. For any other type code this returns null,
		// and "null" is printed.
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

	/**
	 * Edge Open Tag 텍스트 생성
	 * - 연결선 스타일의 showStereotype은 'Text'
	 */
	private String getEdgeOpenText(EdgeElement ee) {
		// The relation, source and target must all be non-null, or building the edge throws
		// NullPointerException.
		String relationID = ee.getRelation().getID();
		String sourceID = ee.getSource().getID();
		String targetID = ee.getTarget().getID();

		StringBuilder sb = new StringBuilder();
		// The edges element is left open here. The styles and bendpoints lines are its first
		// children, and afterVisit later supplies the end tag.
		sb.append("<edges element=").append('"').append(relationID).append('"')
			.append(" source=").append('"').append(sourceID).append('"')
			.append(" target=").append('"').append(targetID).append('"').append(">\n");
		sb.append("  <styles xmi:type=").append('"').append("umlnotation:UMLConnectorStyle").append('"')
			.append(" showStereotype=").append('"').append("Text").append('"').append("/>\n");
		sb.append("  <bendpoints xmi:type=").append('"').append("notation:RelativeBendpoints").append('"').append("/>\n");

		return sb.toString();
	}

	/**
	 * Notation Open Tag 텍스트 생성
	 * - attribute, operation compartment의 style 포함
	 * - 인터페이스인 경우 Kind 자식과 UMLClassifierStyle(showStereotype, useClassifierShape)을 사용
	 */
	private String getNotationOpenText(NotationElement ne) {
		// The type of the element this notation represents decides whether it is drawn as an
		// interface or as a plain shape, so it must be non-null.
		PackageElement pe = ne.getRepresentElement();

		StringBuilder sb = new StringBuilder();
		sb.append("<children xmi:id=").append('"').append(ne.getID()).append('"').append(" element=")
				.append('"').append(pe.getID()).append('"').append(">\n");
		// Only interfaces get the extra Kind child, and it comes before the Name child.
		if(pe.type() == BaseElement.INTERFACE){//인터페이스 클래스인 경우
			sb.append("  <children type=").append('"').append("Kind").append('"').append("/>\n");
		}
		sb.append("<children type=").append('"').append("Name").append('"').append("/>\n");
		sb.append("<children type=").append('"').append("Stereotype").append('"').append("/>\n");
		sb.append("<children type=").append('"').append("Parent").append('"').append("/>\n");
		// Each compartment is opened, given its list style and closed within this fragment. The
		// outer children element alone is left for getCloseText to close.
		sb.append("<children type=").append('"').append("AttributeCompartment").append('"').append(">\n");
		sb.append("  <styles xmi:type=").append('"').append("umlnotation:UMLListCompartmentStyle").append('"').append("/>\n");
		sb.append("</children>\n");
		sb.append("<children type=").append('"').append("OperationCompartment").append('"').append(">\n");
		sb.append("  <styles xmi:type=").append('"').append("umlnotation:UMLListCompartmentStyle").append('"').append("/>\n");
		sb.append("</children>\n");
		
		if(pe.type() == BaseElement.INTERFACE){//인터페이스 클래스인 경우
			// Interfaces use the classifier style with useClassifierShape="true"; every other type
			// uses UMLShapeStyle. Both show the stereotype as a label.
			sb.append("<styles xmi:type=").append('"').append("umlnotation:UMLClassifierStyle").append('"');
			sb.append(" showStereotype=").append('"').append("Label").append('"');
			sb.append(" useClassifierShape=").append('"').append("true").append('"').append(" />\n");
		}
		else{
			sb.append("<styles xmi:type=").append('"').append("umlnotation:UMLShapeStyle").append('"').append(" showStereotype=");
			sb.append('"').append("Label").append('"').append("/>\n");
		}


		// Only x and y are written, taken from the bounds that NotationArrangeVisitor assigns. For
		// example, the second interface laid out on a diagram gets x="11000".
		sb.append("<layoutConstraint xmi:type=").append('"').append("notation:Bounds").append('"');
		sb.append(" x=").append('"').append(ne.getBoundX()).append('"');
		sb.append(" y=").append('"').append(ne.getBoundY()).append('"').append("/>\n");

		return sb.toString();
	}

}
