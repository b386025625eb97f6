package kr.co.lansano.live.query.element.tags;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.query.element.DefinitionMap;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 쿼리 구문 멀티 처리 태그의 상위클래스<br>
 * 
 */
public abstract class Tag {
   /**
    * -1 matches none of the types 0, 1 or 2, so a tag built with the no-arg constructor resolves
    * every value to null in getCompareValue.
    */
   protected int valueType = -1;

   /**
    * 디폴트 생성자
    */
   protected Tag() {
   }

   /**
    * 기본 생성자
    * 
    * @param type 속성값의 종류(0:VO객체, 1:서비스컨텍스트, 2:정의된 변수)
    */
   protected Tag(int type) {
      valueType = type;
   }

   /**
    * 조건 만족 여부를 판단한다.
    * 
    * @param params SQL의 조건에 필요한 VO객체
    * @param iterationIdx SQL의 반복부에 해당하는 null 검사가 있을 경우 이터레이션 인덱스 값
    * @param supporter SQL처리를 담당하는 DbmsSupporter 객체
    * @param defMap $변수를 사용한 치환값들을 가지고 있는 DefinitionMap 객체
    * @return 조건 만족시 true, 아닐 경우 false를 리턴
    */
   public abstract boolean isCondition(ValueObject params, int iterationIdx,
         DbmsSupporter supporter, DefinitionMap defMap);

   /**
    * 비교 대상 값을 가져온다.
    * 
    * @param params SQL의 조건에 필요한 VO객체
    * @param propName VO객체의 속성명
    * @param iterationIdx SQL의 반복부에 해당하는 null 검사가 있을 경우 이터레이션 인덱스 값
    * @param supporter SQL처리를 담당하는 DbmsSupporter 객체
    * @param defMap $변수를 사용한 치환값들을 가지고 있는 DefinitionMap 객체
    * @return 비교 대상 값
    */
   protected Object getCompareValue(ValueObject params, String propName, int iterationIdx,
         DbmsSupporter supporter, DefinitionMap defMap) {
      return getCompareValue(params, propName, iterationIdx, supporter, defMap, valueType);
   }

   /**
    * 비교 대상 값을 가져온다.
    * 
    * @param params SQL의 조건에 필요한 VO객체
    * @param propName VO객체의 속성명
    * @param iterationIdx SQL의 반복부에 해당하는 null 검사가 있을 경우 이터레이션 인덱스 값
    * @param supporter SQL처리를 담당하는 DbmsSupporter 객체
    * @param defMap $변수를 사용한 치환값들을 가지고 있는 DefinitionMap 객체
    * @param vtype 값 종류
    * @return 비교 대상 값
    */
   protected Object getCompareValue(ValueObject params, String propName, int iterationIdx,
         DbmsSupporter supporter, DefinitionMap defMap, int vtype) {
      Object comObj = null;
      if (vtype == 0) {
         // A null or empty VO gives null rather than an error.
         if (params != null && params.size() > 0) {
            comObj = params.get(propName);
            // A negative index means the whole value. A value that is neither a List nor an array
            // is returned as is, even when an index is given.
            if (iterationIdx >= 0 && comObj != null) {
               if ((comObj instanceof List)) {
                  List comListObj = (List) comObj;
                  // An index past the end gives null instead of an exception, e.g. index 3 on a
                  // two-element list.
                  if (iterationIdx < comListObj.size())
                     comObj = comListObj.get(iterationIdx);
                  else
                     comObj = null;
               } else if (comObj.getClass().isArray()) {
                  if (iterationIdx < Array.getLength(comObj))
                     comObj = Array.get(comObj, iterationIdx);
                  else
                     comObj = null;
               }
            }
         }
      } else if (vtype == 1) {
         // Type 1 reads a role from the current service context; params and the iteration index
         // are ignored.
         comObj = ContextManager.getServiceContext().getRole(propName);
      } else if (vtype == 2) {
         // Type 2 delegates to the supporter, so supporter must not be null for this type.
         comObj = supporter.getDefintionValue(propName, defMap);
      }
      return comObj;
   }

   /**
    * 값을 비교한다.
    * 
    * @param compared 비교될 첫번째 객체
    * @param compareTo 비교할 두번째 객체
    * @return 비교 결과
    */
   protected int compare(Object compared, Object compareTo) {
      // Returns -1, never 0, when either side is null, so null never equals anything.
      if (compared == null || compareTo == null)
         return -1;

      Comparable comparedValue = null;
      Comparable compareToValue = null;
      if (compared instanceof Comparable)
         comparedValue = (Comparable) compared;
      else
         comparedValue = compared.toString();
      // When classes differ, the second value is parsed into the first value's type from its
      // string form. Example: Integer 5 against String "5" becomes 5 against 5 and compares equal;
      // "abc" against an Integer throws NumberFormatException.
      if (comparedValue.getClass() != compareTo.getClass()) {
         compareToValue = convertValue(comparedValue, compareTo.toString());
         // With no conversion available the second value stays a String, so the first is turned
         // into a string too to keep compareTo from failing on mixed types.
         if ((compareToValue instanceof String) && (comparedValue.getClass() != String.class))
            comparedValue = comparedValue.toString();
      } else {
         compareToValue = (Comparable) compareTo;
      }

      int result = comparedValue.compareTo(compareToValue);

      return result;
   }

   /**
    * 값을 특정 값 형식으로 변경한다.
    * 
    * @param toTypeObject 변경될 값 형식의 객체
    * @param value 대상 객체의 값
    * @return 변환된 객체
    */
   private Comparable<?> convertValue(Object toTypeObject, String value) {
      Class toType = toTypeObject.getClass();
      Comparable tmpValue = null;

      // Only the class of toTypeObject is used. Unknown types fall back to the string itself.
      // Character keeps only the first char, so an empty string throws, and Boolean is true only
      // for "true" in any case.
      if (toType == String.class)
         tmpValue = value;
      else if (toType == Byte.class || toType == byte.class)
         tmpValue = new Byte(value);
      else if (toType == Short.class || toType == short.class)
         tmpValue = new Short(value);
      else if (toType == Character.class || toType == char.class)
         tmpValue = new Character(value.charAt(0));
      else if (toType == Integer.class || toType == int.class)
         tmpValue = new Integer(value);
      else if (toType == Long.class || toType == long.class)
         tmpValue = new Long(value);
      else if (toType == Float.class || toType == float.class)
         tmpValue = new Float(value);
      else if (toType == Double.class || toType == double.class)
         tmpValue = new Double(value);
      else if (toType == Boolean.class || toType == Boolean.TYPE)
         tmpValue = new Boolean(value).booleanValue();
      else if (toType == BigInteger.class)
         tmpValue = new BigInteger(value);
      else if (toType == BigDecimal.class)
         tmpValue = new BigDecimal(value);
      else
         tmpValue = value;

      return tmpValue;
   }
}
