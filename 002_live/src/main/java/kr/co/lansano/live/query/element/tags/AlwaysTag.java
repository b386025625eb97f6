package kr.co.lansano.live.query.element.tags;

import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.query.element.DefinitionMap;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 항상 조건이 만족되는 태그
 * 
 */
public class AlwaysTag extends Tag {
   /**
    * 조건 만족 여부를 판단한다. <br>
    * 이 태그에서는 항상 true를 리턴한다.
    * 
    * @param params SQL의 조건에 필요한 VO객체
    * @param iterationIdx SQL의 반복부에 해당하는 null 검사가 있을 경우 이터레이션 인덱스 값
    * @param supporter SQL처리를 담당하는 DbmsSupporter 객체
    * @param defMap $변수를 사용한 치환값들을 가지고 있는 DefinitionMap 객체
    * @return 항상 true를 리턴
    * @see kr.co.lansano.live.query.element.tags.Tag#isCondition(kr.co.lansano.live.vo.ValueObject,
    *      int, kr.co.lansano.live.dao.supporter.DbmsSupporter,
    *      kr.co.lansano.live.query.element.DefinitionMap)
    */
   public boolean isCondition(ValueObject params, int iterationIdx, DbmsSupporter supporter, DefinitionMap defMap) {
      // Ignores every argument and always holds, so params, supporter and defMap are never read
      // and may be null.
      return true;
   }

}
