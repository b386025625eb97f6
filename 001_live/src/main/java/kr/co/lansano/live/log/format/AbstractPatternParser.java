/*
 * Turns a log header pattern into a chain of PatternFormatter nodes: literal text, registered
 * single-letter formatters, and bracketed service-role, environment-variable and system-property
 * lookups. Subclasses call an initialize overload to set the escape character and register
 * formatters before calling parse. parse walks the pattern once with an integer state machine,
 * adds each node through addToList and returns getHeader().
 */
package kr.co.lansano.live.log.format;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPatternParser extends PatternParser {
    
    /**
     * After the escape character, '{', '[' and '(' enter the three bracket states, each of which
     * collects a name until its matching '}', ']' or ')'.
     */
    private static final int LITERAL_STATE = 0;
    private static final int FORMATTER_STATE = 1;
    private static final int ROLE_FORMATTER_STATE = 2;
    private static final int ENV_FORMATTER_STATE = 3;
    private static final int SYSPROP_FORMATTER_STATE = 4;
    private static final char DEFAULT_ESCAPE_CHAR = '%';
    
    /**
     * Replacement for %n, so the output uses the platform's line ending.
     */
    private static final String LINE_SEP = System.lineSeparator();
    
    /* Fields */
    private char escapeChar = DEFAULT_ESCAPE_CHAR;
    /**
     * Keyed by the character after the escape character; parse matches it exactly, so case
     * matters.
     */
    protected Map<Character, PatternFormatter> formatters = new HashMap<Character, PatternFormatter>();
    
    protected void initialize() {
        this.initialize(DEFAULT_ESCAPE_CHAR, null);
    }
    
    protected void initialize(char escapeCharacter) {
        this.initialize(escapeCharacter, null);
    }
    
    protected void initialize(Map<Character, PatternFormatter> formatterMap) {
        this.initialize(DEFAULT_ESCAPE_CHAR, formatterMap);
    }
    
    /**
     * putAll merges into the existing map, so a key already present is overwritten, and a null or
     * empty map leaves it unchanged.
     */
    protected void initialize(char escapeCharacter, Map<Character, PatternFormatter> formatterMap) {
        this.escapeChar = escapeCharacter;
        
        if(formatterMap != null && formatterMap.size() > 0) {
            this.formatters.putAll(formatterMap);
        }
    }
    
    /* state machine for parsing header pattern */
    @Override
    public PatternFormatter parse(String pattern) {
        // With no formatters registered, "a%%b%n%{web}%[HOME]%q" yields the constant "a%b" plus
        // the line separator, ServiceRoleFormatter("web"), EnvironmentValueFormatter("HOME") and
        // the constant "%q".
        int state = LITERAL_STATE;
        int i = 0;
        // A null pattern throws NullPointerException here; an empty pattern adds no nodes.
        int patternLen = pattern.length();
        
        char c;
        StringBuilder currentLiteral = new StringBuilder();
        
        this.clearList();
        
        while(true) {
            if(i >= patternLen) {
                break;
            }
            
            c = pattern.charAt(i++);
            
            switch(state) {
            case LITERAL_STATE :
                // In literal state, the last char is always a literal.
                if (i == patternLen) {
                    currentLiteral.append(c);
                    continue;
                }
                // The end-of-pattern check above keeps pattern.charAt(i) in range here, and a lone
                // escape character at the very end stays as text.
                if (c == escapeChar) {
                    // peek at the next char.
                    char c2 = pattern.charAt(i);
                    if (c2 == escapeChar) {
                        currentLiteral.append(c); // append % and skip
                        i++; // ignore second %
                    } else if (c2 == 'n') {
                        // %n is replaced by the line separator
                        currentLiteral.append(LINE_SEP);
                        i++; // skip the 'n'
                    } else {
                        // new pattern
                        // flush current literal
                        if (currentLiteral.length() > 0) {
                            this.addToList(new ConstantFormatter(currentLiteral.toString()));
                        }
                        currentLiteral.setLength(0);
                        // The escape character is kept so that an unknown letter after it can fall
                        // back to literal text.
                        currentLiteral.append(c); // append %
                        state = FORMATTER_STATE;
                    }
                } else {
                    currentLiteral.append(c);
                }
                break;
                
            case FORMATTER_STATE :
                // Appending c first lets an unknown sequence like %q stay as the text "%q", which
                // then keeps collecting the literal characters that follow.
                currentLiteral.append(c);
                
                if(formatters.containsKey(c)) {
                    // 등록된 포멧터는 여러 번 쓰일 수 있으므로 목록에는 그에 위임하는 새 노드를 넣는다.
                    final PatternFormatter shared = formatters.get(c);
                    // Each occurrence gets its own wrapper node, while every wrapper calls the
                    // same map instance.
                    this.addToList(new PatternFormatter() {
                        @Override
                        public void format(StringBuilder sbuf, Object message) {
                            shared.format(sbuf, message);
                        }

                        @Override
                        public void format(StringBuilder sbuf, Object context, Object message) {
                            shared.format(sbuf, context, message);
                        }
                    });
                    currentLiteral.setLength(0);
                    state = LITERAL_STATE;
                } else if (c == '{') {
                    // The opening bracket is cleared away, so only the characters before the
                    // closer form the name.
                    currentLiteral.setLength(0);
                    state = ROLE_FORMATTER_STATE;
                } else if (c == '[') {
                    currentLiteral.setLength(0);
                    state = ENV_FORMATTER_STATE;
                } else if (c == '(') {
                    currentLiteral.setLength(0);
                    state = SYSPROP_FORMATTER_STATE;
                } else {
                    // 없는 포맷이면 그냥 상수 데이터로 처리한다.
                    state = LITERAL_STATE;
                }
                break;
                
            case ROLE_FORMATTER_STATE :
                if(c == '}') {
                    // The name is taken verbatim, spaces included; "%{}" gives an empty name.
                    this.addToList(new ServiceRoleFormatter(currentLiteral.toString()));
                    currentLiteral.setLength(0);
                    state = LITERAL_STATE;
                } else {
                    currentLiteral.append(c);
                }
                break;
                
            case ENV_FORMATTER_STATE :
                if(c == ']') {
                    this.addToList(new EnvironmentValueFormatter(currentLiteral.toString()));
                    currentLiteral.setLength(0);
                    state = LITERAL_STATE;
                } else {
                    currentLiteral.append(c);
                }
                break;
                
            case SYSPROP_FORMATTER_STATE :
                if(c == ')') {
                    this.addToList(new SystemPropertyFormatter(currentLiteral.toString()));
                    currentLiteral.setLength(0);
                    state = LITERAL_STATE;
                } else {
                    currentLiteral.append(c);
                }
                break;
                
            }
        }
        
        // is there any trailing string
        if(currentLiteral.length() > 0) {
            // Emits any pending text, including a kept "%q" and the name collected by an
            // unterminated bracket, so "%{abc" ends as the constant "abc".
            this.addToList(new ConstantFormatter(currentLiteral.toString()));
        }
        
        return this.getHeader();
    }
    
 }
