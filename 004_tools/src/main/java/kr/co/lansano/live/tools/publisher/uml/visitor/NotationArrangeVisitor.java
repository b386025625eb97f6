package kr.co.lansano.live.tools.publisher.uml.visitor;

import java.io.IOException;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;
import kr.co.lansano.live.tools.publisher.uml.annotation.ClassDiagramElement;
import kr.co.lansano.live.tools.publisher.uml.annotation.NotationElement;
import kr.co.lansano.live.tools.publisher.uml.model.PackageElement;

/**
 * NotationElement 객체의 Position 정보를 적당히 배치한다.
 */
public class NotationArrangeVisitor implements ModelVisitor {

	private static final int INIT_X = 1000;
	private static final int INIT_Y = 1000;
	/**
	 * Horizontal gap between notations placed in the same row.
	 */
	private static final int STEP_X = 10000;
	
	/**
	 * 방문 타입
	 */
	private int visitType = BaseElement.INTERFACE;

	/**
	 * 시작 X
	 */
	private int coordX = INIT_X;
	
	/**
	 * 시작 Y
	 */
	private int coordY = INIT_Y;
	
	/**
	 * 최대 Y
	 */
	private int maxY = INIT_Y;
	
	/**
	 * 생성자
	 */
	public NotationArrangeVisitor( int type ){
		this.visitType = type;
	}
	
	
	/**
	 * 방문 전에 알맞게 위치를 배정한다.
	 */
	public void beforeVisit( BaseElement elem ) {
		NotationElement ne = null;
		PackageElement pe = null;
		
		if( elem.type() == BaseElement.CLASSDIAGRAM ){
			ClassDiagramElement cde = (ClassDiagramElement)elem;
			
			coordX = INIT_X;
			// Each diagram starts at INIT_X, one INIT_Y below the Y bound it already has.
			coordY = cde.getBoundY() + INIT_Y;
		}
		else if( elem.type() == BaseElement.NOTATION ){
			ne = (NotationElement)elem;
			pe = ne.getRepresentElement();
			
			// Only notations whose represented element matches visitType are moved. All others
			// keep their bounds. Matches go in one row: x = 1000, 11000, 21000, and so on.
			if( pe.type() == visitType ){
				// Estimated box height. For example, 5 children give 5 * 400 + 3000 = 5000.
				int height = pe.countChild() * 400 + 3000;
				
				ne.setBoundX( coordX );
				ne.setBoundY( coordY );
				coordX += STEP_X;
				
				if( coordY + height > maxY ){
					maxY = coordY + height;
				}
			}
		}
	}

	/**
	 * 다이어그램 방문 후 다이어그램 경계를 갱신하고 최대 Y를 초기화한다.
	 */
	public void afterVisit( BaseElement elem ) {
		if( elem.type() == BaseElement.CLASSDIAGRAM ){
			ClassDiagramElement cde = (ClassDiagramElement)elem;
			// The diagram's X becomes the next free x in the row. Its Y becomes the bottom of the
			// tallest box placed.
			cde.setBoundX( coordX );
			cde.setBoundY( maxY );
			
			// Resets only maxY. coordX and coordY are reset when the next diagram is entered in
			// beforeVisit.
			maxY = INIT_Y;
		}
	}

	/**
	 * 열기위해 할 것이 없다.
	 */
	public void open() throws IOException {		
	}

	/**
	 * 닫기위해 할 것이 없다.
	 */
	public void close() {		
	}

}
