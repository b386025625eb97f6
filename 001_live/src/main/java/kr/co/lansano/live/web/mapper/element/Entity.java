package kr.co.lansano.live.web.mapper.element;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;

/**
 * map 파일에 정의된 &lt;request&gt;, &lt;response&gt;내 &lt;Table&gt;, &lt;column&gt; 객체에 대한
 * 부모클래스이다.
 */
public abstract class Entity {
  /**
   * Both patterns match the literal text ${value} and ${count}.
   */
  protected static final Pattern patternValue = Pattern.compile("\\$\\{value\\}");
  protected static final Pattern patternCount = Pattern.compile("\\$\\{count\\}");

  protected String name = null;
  protected String ref1 = null;
  protected String ref2 = null;
  protected String value = null;
  protected String defValue = null;
  protected String description = null;

  protected boolean hasValuePattern = false;
  protected boolean hasCountPattern = false;
  /** name, ref, value 에 indexVariable이 포함되었는지 여부 */
  protected boolean hasRepeatRefPattern = false;

  /**
   * 객체 생성자.
   * <ul>
   *   <li>객체의 이름(테이블 이름, 컬럼명)이 동적으로 결정될 수 있다.</li>
   *   <li>reference값이 동적으로 결정될 수 있다. (column tag만)</li>
   *   <li>입력값이 동적으로 결정될 수 있다. (column tag만)</li>
   * </ul>
   *
   * @param nm 테이블 이름, 컬럼명
   * @param ref 컬럼 ref 속성값
   * @param val 컬럼 value 속성값
   * @param desc 엔터티 설명
   */
  public Entity(String nm, String ref, String val, String desc) {
    name = nm;
    // The dotted ref is divided into ref1 and ref2 through StringHelper.split, and the split must
    // yield two entries.
    if (ref != null) {
      List<String> refList = StringHelper.split(ref, ".", 2, null);
      ref1 = refList.get(0);
      ref2 = refList.get(1);
    }
    value = val;
    description = desc;
    // The flags are computed last because they read the fields assigned above.
    hasRepeatRefPattern = checkRepeatRefPattern();
    hasValuePattern = checkValuePattern();
    hasCountPattern = checkCountPattern();
  }
  /**
   * 객체 생성자.
   * <ul>
   *   <li>객체의 이름(테이블 이름, 컬럼명)이 동적으로 결정될 수 있다.</li>
   *   <li>reference값이 동적으로 결정될 수 있다. (column tag만)</li>
   *   <li>입력값이 동적으로 결정될 수 있다. (column tag만)</li>
   * </ul>
   *
   * @param nm 테이블 이름, 컬럼명
   * @param r1 첫번째 reference 값
   * @param r2 두번째 reference 값
   * @param val 컬럼 value 속성값
   * @param desc 엔터티 설명
   */
  public Entity(String nm, String r1, String r2, String val, String desc) {
    name = nm;
    ref1 = r1;
    ref2 = r2;
    value = val;
    description = desc;
    hasRepeatRefPattern = checkRepeatRefPattern();
    hasValuePattern = checkValuePattern();
    hasCountPattern = checkCountPattern();
  }

  /**
   * 테이블 이름, 컬럼명 반환한다.
   *
   * @return 테이블 이름, 컬럼명 반환
   */
  public String getName() {
    return name;
  }
  public String getRef() {
    // Examples: both parts null give "", ref1 "a" alone gives "a", and "a" with "b" gives "a.b".
    if (ref1 == null && ref2 == null) {
      return "";
    } else if (ref2 == null) {
      return ref1;
    } else {
      return new StringBuilder().append(ref1).append(".").append(ref2).toString();
    }
  }
  public String getValueDef() {
    return value;
  }
  /**
   * '${value}'와 '${count}' pattern을 치환해 이름 정보를 구한다.
   *
   * @param value runtime시 구해진 이름 정보 결정자
   * @param count 반복 count에 따른 값
   * @return 동적인 이름 정보 치환 값
   */
  public String replaceName(Object value, int count) {
    // ${value} is replaced by String.valueOf(value), so a null value becomes "null". ${count} is
    // one-based: count 2 gives "3", so "row_${count}" becomes "row_3".
    String replacedName = name;
    if (hasValuePattern) {
      replacedName = patternValue.matcher(replacedName).replaceAll(String.valueOf(value));
    }
    if (hasCountPattern) {
      replacedName = patternCount.matcher(replacedName).replaceAll(String.valueOf(count+1));
    }
    return replacedName;
  }
  /**
   * 이름 pattern을 치환해 이름 정보를 구한다.
   *
   * @param idx 반복 index
   * @param voa 응답전문 데이터 셋
   * @return 동적인 이름 정보
   */
  public String getName(int idx, ValueObjectAssembler voa) {
    // No name buffer is passed, so a default used for the name is not recorded.
    Object value = getOutputValue(idx, voa, null);
    return replaceName(value, idx);
  }
  /**
   * 이름 pattern을 치환해 이름 정보를 구한다.
   *
   * @param idx 반복 index
   * @param map 응답전문 데이터 셋
   * @return 동적인 이름 정보
   */
  public String getName(int idx, Map<String, Object> map) {
    Object value = getOutputValue(idx, map, null);
    return replaceName(value, idx);
  }
  public String getDescription() {
    return description;
  }
  public void setDefaultValue(String def) {
    defValue = def;
  }

  /**
   * name, ref1, ref2, value 를 새로운 indexVariable값에 따라 대체한 새로운 Entity객체로 반환한다.
   *
   * @param repeatRef 대체할 indexVariable 값
   * @return 현재 indexVariable 이 치환된 새로운 Entity 객체
   */
  public abstract Entity replaceRepeatRef(String repeatRef);

  /**
   * name, ref1, ref2, value 에 indexVariable 패턴이 있는지 여부를 구함.
   *
   * @return indexVariable 패턴 있을때 true, 없을때 false
   */
  public boolean hasRepeatRef() {
    return this.hasRepeatRefPattern;
  }

  /**
   * hasRepeatRefPattern 내부변수를 강제로 true로 설정한다.
   * Column에서는 <value> tag, attribute, extend 정보에 repeat ref pattern 있을때 사용됨.
   */
  public void markRepeatRef() {
    this.hasRepeatRefPattern = true;
  }

  /**
   * 응답전문 생성시 VOA를 이용해 key.value값을 index기반으로 얻어낸다.
   *
   * @param idx 응답 row index
   * @param voa 응답전문 데이터저장하고 있는 VOA 객체
   * @param sb default값이 대응된 컬럼명을 기록하기 위한 버퍼
   * @return key.value단위의 값
   */
  protected Object getOutputValue(int idx, ValueObjectAssembler voa, StringBuilder sb) {
    Object writeObject = null;

    // A value attribute wins over ref.
    if (value != null) {
      writeObject = replaceValue(idx);
    } else if (ref2 != null && voa != null) {
      ValueObject vo = voa.get(ref1);
      // An index beyond the rows yields null, which can still take the default.
      if (vo != null && idx < vo.size()) {
        writeObject = vo.get(idx, ref2);
      }
    }

    // On output the name is recorded whenever a buffer is given, with no log level check.
    if (defValue != null && isEmpty(writeObject)) {
      if (sb != null) {
        sb.append(name).append(",");
      }
      writeObject = defValue;
    }

    return writeObject;
  }

  /**
   * 응답전문 생성시 MAP를 이용해 key.value값을 index기반으로 얻어낸다.
   *
   * @param idx 응답 row index
   * @param map 응답전문 데이터저장하고 있는 Map 객체
   * @param sb default값이 대응된 컬럼명을 기록하기 위한 버퍼
   * @return key.value단위의 값
   */
  protected Object getOutputValue(int idx, Map<String, Object> map, StringBuilder sb) {
    Object writeObject = null;

    if (value != null) {
      writeObject = replaceValue(idx);
    } else if (map != null) {
      Object refObj = map.get(ref1);
      if (refObj != null) {
        // A ValueObject needs ref2. With ref2 set but any other object type, the result is null.
        if (ref2 != null && refObj instanceof ValueObject) {
          ValueObject vo = (ValueObject)refObj;
          if (idx < vo.size()) {
            writeObject = vo.get(idx, ref2);
          }
        } else if (ref2 == null && refObj instanceof List) {
          List list = (List)refObj;
          if (idx < list.size()) {
            writeObject = list.get(idx);
          }
        } else if (ref2 == null && refObj instanceof Object[]) {
          Object[] arr = (Object[])refObj;
          if (idx < arr.length) {
            writeObject = arr[idx];
          }
        } else if (ref2 == null) {
          writeObject = refObj;
        }
      }
    }

    if (defValue != null && isEmpty(writeObject)) {
      if (sb != null) {
        sb.append(name).append(",");
      }
      writeObject = defValue;
    }

    return writeObject;
  }

  protected String replaceValue(int count) {
    // Only ${count} is replaced in the value; ${value} is never checked for in it.
    String replacedValue = this.value;
    if (hasCountPattern) {
      replacedValue = patternCount.matcher(replacedValue).replaceAll(String.valueOf(count+1));
    }
    return replacedValue;
  }

  /**
   * source 값이 "" 또는 null인지 여부를 구한다. default값 지정시 활용된다.
   *
   * @param source null 또는 "" 여부를 검사할 객체
   * @return source에 대한 "" 또는 null 여부
   */
  protected boolean isEmpty(Object source) {
    // Only null and "" count as empty. " " or an empty collection keeps its value and gets no
    // default.
    if (source == null) {
      return true;
    }

    if (source instanceof String) {
      String str = (String)source;
      if ("".equals(str)) {
        return true;
      }
      return false;
    }

    return false;
  }

  /**
   * name, ref1, ref2, value 에 indexVariable 패턴이 있는지 검사한다.
   *
   * @return indexVariable 패턴 포함 여부
   */
  private boolean checkRepeatRefPattern() {
    if (Table.checkRepeatRef(this.name) || Table.checkRepeatRef(this.ref1) || Table.checkRepeatRef(this.ref2) || Table.checkRepeatRef(this.value)) {
      return true;
    }

    return false;
  }

  /**
   * ${value} is looked for in the name only.
   */
  private boolean checkValuePattern() {
    if (!StringHelper.isNull(this.name)) {
      if (patternValue.matcher(this.name).find()) {
        return true;
      }
    }
    return false;
  }
  /**
   * ${count} is looked for in both name and value, matching replaceName and replaceValue.
   */
  private boolean checkCountPattern() {
    if (!StringHelper.isNull(this.name)) {
      if (patternCount.matcher(this.name).find()) {
        return true;
      }
    }
    if (!StringHelper.isNull(this.value)) {
      if (patternCount.matcher(this.value).find()) {
        return true;
      }
    }
    return false;
  }
} // end of class
