/*
 * Common supertype for relation elements; it declares no members of its own.
 */
package kr.co.lansano.live.tools.publisher.uml.model;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;

public class RelationElement extends BaseElement {
}
