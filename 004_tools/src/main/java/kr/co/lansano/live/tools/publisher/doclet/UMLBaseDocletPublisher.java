/*
 * Shared model-building steps for the doclet publishers. Each class javadoc reports becomes
 * package, class or interface, attribute and operation elements, plus notation elements and edges
 * for realizations and associations. Elements go in through addToModel, and the code keeps using
 * the object that call returns. Subclasses only set up the Model and call buildModel before
 * visiting it.
 */
package kr.co.lansano.live.tools.publisher.doclet;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doclet;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Type;

import java.io.IOException;

import kr.co.lansano.live.tools.publisher.Publisher;
import kr.co.lansano.live.tools.publisher.uml.Model;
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
 * <b>설명 </b><br>
 * UML 다이어그램 자동생성기의 Doclet 기본 구현 클래스.
 *<p>
 */

public abstract class UMLBaseDocletPublisher extends Doclet implements Publisher {

	/**
	 * Walks the classes in the order rootDoc.classes() gives them; nothing is returned, and the
	 * results build up in the model.
	 */
	protected void buildModel(Model model,RootDoc rootDoc) throws IOException {
		ClassDoc docs[] = rootDoc.classes();

		for(int i=0;i<docs.length;i++) {
			addElement(model,docs[i]);
		}
	}

	protected void addElement(Model model,ClassDoc classDoc) {

		// Runs once per class, so a package with five classes passes through addPackageElement
		// five times.
		PackageDoc pkgDoc = classDoc.containingPackage();
		addPackageElement(model,pkgDoc);

		MethodDoc methods[] = classDoc.methods();
		FieldDoc fields[] = classDoc.fields();

		String className = classDoc.qualifiedName();

		NotationElement cne;

		if(classDoc.isInterface()) {

			InterfaceElement ie = new InterfaceElement(className);
			// The returned element, not the new one, receives the notation, attributes and
			// operations.
			ie = (InterfaceElement)ie.addToModel(model);

			addNotationElement(model,ie);

			addFieldElement(model,ie,fields);
			addOperationElement(model,ie,methods);

		} else {

			ClassElement ce = new ClassElement(className);
			ce = (ClassElement)ce.addToModel(model);

			cne = addNotationElement(model,ce);

			addFieldElement(model,ce,fields);
			addOperationElement(model,ce,methods);

			// Only classes get realization edges, and an interface's own super-interfaces are not
			// walked. Each implemented interface is added even if javadoc was not given its
			// source.
			ClassDoc[] interfaces = classDoc.interfaces();
			for(int i=0;i<interfaces.length;i++) {
				InterfaceElement ie = new InterfaceElement(interfaces[i].qualifiedName());
				ie = (InterfaceElement)ie.addToModel(model);

				NotationElement ine = addNotationElement(model,ie);

				// Class To Interface Implements
				RealizationElement re = new RealizationElement(ie,ce);
				re = (RealizationElement)re.addToModel(model);

				ce.addChild(re);

				// The edge runs from the class notation to the interface notation and is stored
				// under the class's diagram element.
				EdgeElement ee = new EdgeElement(cne,ine,re);
				cne.getDiagramElement().addChild(ee);
			}
		}
	}

	protected NotationElement addNotationElement(Model model,PackageElement pe) {
		NotationElement ne = new NotationElement(pe);
		return (NotationElement)ne.addToModel(model);
	}

	protected void addFieldElement(Model model,PackageElement pe,FieldDoc[] fields) {
		AttributeElement ate = null;

		for(int i=0;i<fields.length;i++) {
			ate = new AttributeElement(fields[i].name());
			// Anything neither public nor protected, package-private fields included, is shown as
			// private.
			if(fields[i].isPublic())
				ate.setPublic();
			else if(fields[i].isProtected())
				ate.setProtected();
			else
				ate.setPrivate();

			setAttributeType(model,pe,ate,fields[i]);

			pe.addChild(ate);
		}
	}

	protected void setAttributeType(Model model,PackageElement pe,AttributeElement ate,FieldDoc field) {
		Type fieldType = field.type();
		String typeName = fieldType.qualifiedTypeName();

		// Plain string prefix test on the qualified type name; for types outside the model package
		// the attribute gets no type link and no association.
		if(typeName.startsWith(model.getModelPackage())) {

			ClassDoc typeDoc = fieldType.asClassDoc();

			PackageElement tpe = null;
			if(typeDoc!=null) {
				if(typeDoc.isInterface()) {
					tpe = new InterfaceElement(typeName);
					tpe = (PackageElement)tpe.addToModel(model);
				} else {
					tpe = new ClassElement(typeName);
					tpe = (PackageElement)tpe.addToModel(model);
				}
				ate.setAttributeType(tpe);

				// Association Element
				AssociationAttributeElement associateFromAttr = new AssociationAttributeElement(ate);
				pe.addChild(associateFromAttr);

				AssociationAttributeElement associateToAttr = new AssociationAttributeElement(pe);
				tpe.addChild(associateToAttr);

				AssociationElement ase = new AssociationElement(associateFromAttr,associateToAttr);
				ase = (AssociationElement)ase.addToModel(model);

				associateFromAttr.setAssociation(ase);
				associateToAttr.setAssociation(ase);

				// Notations are looked up for the parents of the two ends, and the edge is stored
				// under the source's diagram element.
				NotationElement fromNotation = addNotationElement(model,(PackageElement)associateFromAttr.getParent());
				NotationElement toNotation = addNotationElement(model,(PackageElement)associateToAttr.getParent());

				EdgeElement ee = new EdgeElement(fromNotation,toNotation,ase);
				fromNotation.getDiagramElement().addChild(ee);
			}
		}
	}

	protected void addOperationElement(Model model,PackageElement pe,MethodDoc[] methods) {
		OperationElement oe = null;
		// When the owner's type code is 3, every operation is marked public whatever its
		// modifiers; otherwise the same rule as for fields applies: public, then protected, else
		// private.
		boolean isInterfaceOperation = (pe.type()==3);

		for(int i=0;i<methods.length;i++) {
			oe = new OperationElement(methods[i].name());
			if(isInterfaceOperation || methods[i].isPublic())
				oe.setPublic();
			else if(methods[i].isProtected())
				oe.setProtected();
			else
				oe.setPrivate();

			pe.addChild(oe);
		}
	}

	protected void addPackageElement(Model model,PackageDoc pkg) {
		String pkgName = pkg.name();
		PackageElement pe = new PackageElement(pkgName);
		pe.addToModel(model);

		addContentDiagram(model,pkgName);
	}

	protected void addContentDiagram(Model model,String pkgName) {
		ClassDiagramElement dce = new ClassDiagramElement(pkgName);
		dce.addToModel(model);
	}
}
