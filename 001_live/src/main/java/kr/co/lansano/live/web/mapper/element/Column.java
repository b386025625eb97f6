package kr.co.lansano.live.web.mapper.element;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.mapper.input.RequestData;
import kr.co.lansano.live.web.mapper.input.RequestDataMap;
import kr.co.lansano.live.web.mapper.type.ColumnTypeCaster;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * map 파일에 정의된 &lt;request&gt;, &lt;response&gt;내 &lt;column&gt; tag에 대한 정보를 담고 있는 객체이다.
 */
public class Column extends Entity {
  private static final Logger logger = LoggerFactory.getLogger(Column.class);
  /** column type */
  private String type = null;
  /** column format */
  private String format = null;
  /** 요청 row 참조시 확장 참조할 ValueObject명 */
  private String extendRef = null;
  /** ValueObject내 value를 column type 에 따라 변환하는 객체 */
  private ColumnTypeCaster tc = null;
  /** 컬럼의 <attribute> 정보에 대한 List객체 empty일 경우 null */
  private List<Attribute> attrs = null;
  /** 값을 계산한 <value> tag */
  private Value valueTag = null;

  /**
   * 컬럼 객체생성
   *
   * @param id 컬럼명
   * @param ref column tag의 ref 정보
   * @param value column tag의 value 정보
   * @param type column type 정보
   * @param format column format 정보
   * @param extRef 요청 row 참조시 확장 참조할 ValueObject명
   * @param desc 컬럼에 대한 설명
   */
  public Column(String id, String ref, String value, String type, String format, String extRef, String desc) {
    super(id, ref, value, desc);
    // A null type stays null; any other type is lowercased, so "String" and "STRING" are stored
    // alike.
    if (type != null) {
      this.type = type.toLowerCase();
    }
    this.format = format;
    // Setting extendRef can mark the column as repeating even when name, ref and value carry no
    // index variable.
    setExtendRef(extRef);
  }
  public Column(String id, String ref1, String ref2, String value, String type, String format,
                String extRef, List<Attribute> attrs, Value val, String desc) {
    super(id, ref1, ref2, value, desc);
    if (type != null) {
      this.type = type.toLowerCase();
    }
    this.format = format;
    this.attrs = attrs;
    this.valueTag = val;
    setExtendRef(extRef);
  }

  /**
   * 확장 참조 정보를 내부 변수에 설정한다.
   *
   * @param extRef 요청 row 참조시 확장 참조할 ValueObject명
   */
  private void setExtendRef(String extRef) {
    extendRef = extRef;
    if (Table.checkRepeatRef(extendRef)) {
      markRepeatRef();
    }
  }

  /**
   * 새로운 indexVariable값에 따라 current table ref 정보를 대체한다.
   *
   * @param repeatRef 대체할 indexVariable 값
   * @return 현재 table ref 정보가 치환된 새로운 Column 객체
   */
  public Entity replaceRepeatRef(String repeatRef) {
    // A column without an index variable is returned as is, so callers may get back the same
    // shared instance.
    if (!hasRepeatRef()) {
      return this;
    }
    String replacedId = Table.replaceRepeatRef(name, repeatRef);
    String replacedRef1 = Table.replaceRepeatRef(ref1, repeatRef);
    String replacedRef2 = Table.replaceRepeatRef(ref2, repeatRef);
    String replacedValue = Table.replaceRepeatRef(value, repeatRef);
    String replacedExtendRef = Table.replaceRepeatRef(extendRef, repeatRef);
    Value val = null;
    List<Attribute> attrs = replaceAttributes(repeatRef);
    if (valueTag != null) {
      val = (Value)valueTag.replaceRepeatRef(repeatRef);
    }
    // The new column recomputes its own pattern flags from the replaced strings. Type, format and
    // caster are carried over unchanged.
    Column replacedColumn = new Column(replacedId, replacedRef1, replacedRef2, replacedValue, type, format,
                                       replacedExtendRef, attrs, val, description);
    // The default is set after construction so that the overriding setDefaultValue also passes it
    // to the replaced value tag.
    replacedColumn.setDefaultValue(defValue);
    replacedColumn.setTypeCaster(tc);
    return replacedColumn;
  }
  /**
   * 현재 컬럼 Attribute에 대한 현재 table ref 정보를 대체한다.
   *
   * @param repeatRef 대체할 indexVariable 값
   * @return 현재 table ref 정보가 치환된 새로운 Attribute 객체의 list
   */
  protected List<Attribute> replaceAttributes(String repeatRef) {
    // An empty attribute list yields null, so the copy keeps the rule that an empty list is stored
    // as null.
    if (attrs == null || attrs.size() == 0) {
      return null;
    }
    List<Attribute> replacedAttrs = new ArrayList<Attribute>(attrs.size());
    Attribute attr = null;
    for (int i=0; i < attrs.size(); i++) {
      attr = (Attribute)getAttribute(i).replaceRepeatRef(repeatRef);
      replacedAttrs.add(attr);
    }
    return replacedAttrs;
  }

  public Value setValueTag(Value val) {
    Value oldVal = this.valueTag;
    this.valueTag = val;
    // The new tag inherits the current default, and the column becomes repeating if the tag is.
    // The previous tag is returned to the caller.
    if (valueTag != null) {
      if (valueTag.hasRepeatRef()) {
        markRepeatRef();
      }
      valueTag.setDefaultValue(defValue);
    }
    return oldVal;
  }

  /**
   * 확장 참조 정보가 지정된 column인지 여부를 반환한다.
   *
   * @return 확장 참조 정보 지정 여부
   */
  public boolean hasExtendRef() {
    if (extendRef != null) {
      return true;
    }
    return false;
  }

  /**
   * 확장 참조로 지정된 ValueObject에서 주어진 index의 row를 구한다.
   *
   * @param voa 요청 데이터를 담고 있는 ValueObjectAssembler
   * @param idx 확장 참조 ValueObject의 row index
   * @return 해당 row, 확장 참조 정보나 ValueObject가 없으면 null
   */
  public Map<String, Object> getExtendRef(ValueObjectAssembler voa, int idx ) {
    // Returns null when no extendRef is set, no assembler is given, or the named object is absent.
    if (extendRef == null || voa == null) {
      return null;
    }

    ValueObject extendRefVO = voa.get(extendRef);
    if (extendRefVO == null) {
      return null;
    }

    return extendRefVO.getRow(idx);
  }

  /**
   * 확장 참조 row에서 ref1에 해당하는 값의 개수를 구한다.
   * ValueObject, List, 배열은 그 크기, 그 외 값은 1, 값이 없으면 0이다.
   *
   * @param extendRefMap 확장 참조 row
   * @return 참조 값의 개수
   */
  public int getExtendCount(Map<String, Object> extendRefMap) {
    int extendCount = 0;
    if (ref1 == null || extendRefMap == null) {
      return extendCount;
    }

    // For example, a List of 3 gives 3 and a String gives 1, even "". A missing key gives 0.
    Object refObj = extendRefMap.get(ref1);
    if (refObj == null) {
      return extendCount;
    } else if (refObj instanceof ValueObject) {
      extendCount = ((ValueObject)refObj).size();
    } else if (refObj instanceof List) {
      extendCount = ((List)refObj).size();
    } else if (refObj instanceof Object[]) {
      extendCount = ((Object[])refObj).length;
    } else {
      extendCount = 1;
    }

    return extendCount;
  }

  /**
   * 컬럼 타입에 따른 컬럼 값을 타입 파싱하는 파서 객체를 설정한다.
   *
   * @param tc ColumnTypeCaster 파서 객체
   */
  public void setTypeCaster(ColumnTypeCaster tc) {
    this.tc = tc;
  }
  public ColumnTypeCaster getTypeCaster() {
    return this.tc;
  }

  /**
   * 컬럼타입
   *
   * @return 컬럼타입
   */
  public String getType() {
    return this.type;
  }

  /**
   * 컬럼 포맷
   *
   * @return 컬럼 포맷
   */
  public String getFormat() {
    return this.format;
  }

  public void addAttribute(Attribute attr) {
    if (this.attrs == null) {
      this.attrs = new ArrayList<Attribute>();
    }
    if (attr != null) {
      this.attrs.add(attr);
      if (attr.hasRepeatRef()) {
        markRepeatRef();
      }
    }
  }
  public Attribute getAttribute(int idx) {
    if (this.attrs != null) {
      return (Attribute)this.attrs.get(idx);
    }
    return null;
  }
  public int getAttributeCount() {
    if (this.attrs == null) {
      return 0;
    }
    return this.attrs.size();
  }

  public void setDefaultValue(String def) {
    super.setDefaultValue(def);
    if (valueTag != null) {
      valueTag.setDefaultValue(def);
    }
  }

  /**
   * toString()
   *
   * @return Column tag tostring
   */
  public String toString() {
    StringBuilder out = new StringBuilder();
    out.append("<column ").append(name).append(",");
    out.append(ref1).append(".").append(ref2).append(",");
    out.append(value).append(",");
    out.append(defValue).append(">");
    return out.toString();
  }

  /****************************************************************
  * mapper io runtime method for request
  ****************************************************************/
  /**
   * 요청 읽기시 key.value의 값을 요청전문으로부터 찾아낸다.
   *
   * @param idx 요청 row index
   * @param holderMap Map으로 만들어진 요청전문 정보
   * @param formatter 입력 데이터의 포맷터
   * @param sb default값이 대응된 컬럼명을 기록하기 위한 버퍼
   * @return key.value단위의 값
   */
  public Object getColumnValue(int idx, RequestDataMap holderMap, Format formatter, StringBuilder sb) {
    return getColumnValue(idx, holderMap, formatter, true, sb);
  }
  public Object getColumnValue(int idx, RequestDataMap holderMap, Format formatter, boolean typecast, StringBuilder sb) {
    Object readObject = null;
    RequestData holder = null;

    // A value attribute takes precedence over ref. Its ${count} becomes idx+1, so the first row
    // reads "1".
    if (value != null) {
      readObject = replaceValue(idx);
    } else {
      // holderMap must not be null when no value attribute is set. A missing ref1 entry reads as
      // null and can still take the default.
      holder = (RequestData)holderMap.get(ref1);
      if (holder == null) {
        readObject = null;
      } else {
        if (ref2 == null) {
          readObject = holder.get(idx);
        } else {
          readObject = holder.get(ref2, idx);
        }
      }
    }

    // Only null and "" take the default. On input the column name is recorded only when debug
    // logging is on.
    if (defValue != null && isEmpty(readObject)) {
      if (sb != null && logger.isDebugEnabled()) {
        sb.append(name).append(",");
      }
      readObject = defValue;
    }

    // Type casting needs setTypeCaster to have been called first; with typecast false the raw
    // value is returned.
    if (typecast) {
      return tc.parseInput(readObject, name, formatter);
    }

    return readObject;
  }

  /****************************************************************
  * mapper io runtime method for response
  ****************************************************************/
  /**
   * 응답전문 생성시 VOA를 이용해 key.value값을 index기반으로 얻어낸다.
   *
   * @param idx 응답 row index
   * @param voa 응답전문 데이터저장하고 있는 VOA 객체
   * @param formatter 출력 데이터의 포맷터
   * @param sb default값이 대응된 컬럼명을 기록하기 위한 버퍼
   * @param escapeXML 출력 타입 변환시 전달되는 flag
   * @return key.value단위의 값
   */
  public Object getColumnValue(int idx, ValueObjectAssembler voa, Format formatter, StringBuilder sb, boolean escapeXML) {
    return getColumnValue(idx, voa, formatter, true, sb, escapeXML);
  }
  public Object getColumnValue(int idx, ValueObjectAssembler voa, Format formatter, boolean typecast, StringBuilder sb, boolean escapeXML) {
    Object writeObject = null;

    // A value tag overrides both the value attribute and ref on output.
    if (valueTag != null) {
      writeObject = valueTag.getOutputValue(idx, voa, sb);
    } else {
      writeObject = getOutputValue(idx, voa, sb);
    }

    if (typecast) {
      return tc.parseOutput(writeObject, name, formatter, escapeXML);
    }

    return writeObject;
  }

  /**
   * 응답전문 생성시 MAP를 이용해 key.value값을 index기반으로 얻어낸다.
   *
   * @param idx 응답 row index
   * @param map 응답전문 데이터저장하고 있는 MAP 객체
   * @param formatter 출력 데이터의 포맷터
   * @param sb default값이 대응된 컬럼명을 기록하기 위한 버퍼
   * @param escapeXML 출력 타입 변환시 전달되는 flag
   * @return key.value단위의 값
   */
  public Object getColumnValue(int idx, Map<String, Object> map, Format formatter, StringBuilder sb, boolean escapeXML) {
    return getColumnValue(idx, map, formatter, true, sb, escapeXML);
  }
  public Object getColumnValue(int idx, Map<String, Object> map, Format formatter, boolean typecast, StringBuilder sb, boolean escapeXML) {
    Object writeObject = null;

    if (valueTag != null) {
      writeObject = valueTag.getOutputValue(idx, map, sb);
    } else {
      writeObject = getOutputValue(idx, map, sb);
    }

    if (typecast) {
      return tc.parseOutput(writeObject, name, formatter, escapeXML);
    }

    return writeObject;
  }
} // end of class
