package kr.co.lansano.live.query.element.tags;

import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.query.element.DefinitionMap;
import kr.co.lansano.live.vo.ValueObject;

/**
 * null 값인 경우를 판단하는 태그
 * 
 */
public class NullTag extends EmptyTag {

   /**
    * 디폴트 생성자
    * 
    * @param propName VO객체의 속성명
    * @param valueType 속성값의 종류(0:VO객체, 1:서비스컨텍스트, 2:정의된 변수)
    */
   public NullTag(String propName, int valueType) {
      super(propName, valueType);
   }
   
   /**
    * 조건 만족 여부를 판단한다. <br>
    * 이 태그에서는 주어진 값이 null인지 여부를 체크한다.
    * 
    * @param params SQL의 조건에 필요한 VO객체
    * @param iterationIdx SQL의 반복부에 해당하는 null 검사가 있을 경우 이터레이션 인덱스 값
    * @param supporter SQL처리를 담당하는 DbmsSupporter 객체
    * @param defMap $변수를 사용한 치환값들을 가지고 있는 DefinitionMap 객체
    * @return 조건 만족시 true, 아닐 경우 false를 리턴
    * @see kr.co.lansano.live.query.element.tags.EmptyTag#isCondition(kr.co.lansano.live.vo.ValueObject,
    *      int, kr.co.lansano.live.dao.supporter.DbmsSupporter,
    *      kr.co.lansano.live.query.element.DefinitionMap)
    */
   public boolean isCondition(ValueObject params, int iterationIdx, DbmsSupporter supporter,
         DefinitionMap defMap) {
      Object value = null;
      // iterative and propName come from EmptyTag. When not iterative, -1 makes getCompareValue
      // return the whole property instead of one element.
      if (iterative) {
         value = getCompareValue(params, propName, iterationIdx, supporter, defMap);
      } else {
         value = getCompareValue(params, propName, -1, supporter, defMap);
      }
      // Only a real null matches; empty strings and empty collections do not. An index beyond the
      // end of a list or array also resolves to null.
      if (value == null) {
         return true;
      } else {
         return false;
      }
   }

}
