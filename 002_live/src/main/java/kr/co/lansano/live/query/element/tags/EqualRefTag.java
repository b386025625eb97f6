package kr.co.lansano.live.query.element.tags;

import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.query.element.DefinitionMap;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 문자열 또는 숫자의 동일여부를 판단할 때 사용하는 태그
 * 
 */
public class EqualRefTag extends Tag {
   private String comparePropName = null;

   private boolean compareIterative = false;

   private String propName = null;

   private boolean iterative = false;

   /**
    * 디폴트 생성자
    * 
    * @param propName VO객체의 비교대상 속성명
    * @param comparePropName VO객체의 속성명
    * @param valueType 속성값의 종류(0:VO객체, 1:서비스컨텍스트, 2:정의된 변수)
    */
   public EqualRefTag(String propName, String comparePropName, int valueType) {
      super(valueType);
      // A trailing "[]" marks the property as per-iteration. The suffix is stripped and the
      // element at the current iteration index is used, e.g. "ids[]" becomes "ids" with iterative
      // set.
      if (propName != null && propName.endsWith("[]")) {
         this.iterative = true;
         this.propName = propName.substring(0, propName.length() - 2);
      } else {
         this.iterative = false;
         this.propName = propName;
      }
      // The compared property follows the same "[]" rule on its own, so one side may iterate while
      // the other stays fixed.
      if (comparePropName != null && comparePropName.endsWith("[]")) {
         this.compareIterative = true;
         this.comparePropName = comparePropName.substring(0, comparePropName.length() - 2);
      } else {
         this.compareIterative = false;
         this.comparePropName = comparePropName;
      }
   }

   /**
    * 조건 만족 여부를 판단한다. <br>
    * 이 태그에서는 두개의 값이 동일한지 여부를 체크한다.
    * 
    * @param params SQL의 조건에 필요한 VO객체
    * @param iterationIdx SQL의 반복부에 해당하는 null 검사가 있을 경우 이터레이션 인덱스 값
    * @param supporter SQL처리를 담당하는 DbmsSupporter 객체
    * @param defMap $변수를 사용한 치환값들을 가지고 있는 DefinitionMap 객체
    * @return 조건 만족시 true, 아닐 경우 false를 리턴
    * @see kr.co.lansano.live.query.element.tags.Tag#isCondition(kr.co.lansano.live.vo.ValueObject,
    *      int, kr.co.lansano.live.dao.supporter.DbmsSupporter,
    *      kr.co.lansano.live.query.element.DefinitionMap)
    */
   public boolean isCondition(ValueObject params, int iterationIdx, DbmsSupporter supporter,
         DefinitionMap defMap) {
      Object value = null;
      if (iterative) {
         value = getCompareValue(params, propName, iterationIdx, supporter, defMap);
      } else {
         value = getCompareValue(params, propName, -1, supporter, defMap);
      }
      Object compValue = null;
      // 비교 대상 속성은 항상 VO객체에서 가져온다.
      if (compareIterative) {
         compValue = getCompareValue(params, comparePropName, iterationIdx, supporter, defMap, 0);
      } else {
         compValue = getCompareValue(params, comparePropName, -1, supporter, defMap, 0);
      }
      // compare returns -1 when either side is null, so a null on either side is never equal, even
      // null against null.
      int result = compare(value, compValue);
      if (result == 0) {
         return true;
      } else {
         return false;
      }
   }

}
