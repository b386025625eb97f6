/*
 * Turns a log pattern string into a chain of formatter nodes by scanning it once with a small
 * state machine. Plain text is collected into constant nodes. An escape character followed by a
 * registered key adds a node that delegates to that key's formatter. Braces, square brackets or
 * parentheses after the escape collect a name up to the closing mark, for role, environment and
 * system property nodes. Subclasses call one of the initialize overloads to set the escape
 * character and merge their key-to-formatter map before parse is used; parse calls clearList, adds
 * nodes with addToList and returns what getHeader gives.
 */
package kr.co.lansano.live.log.format;

import java.util.HashMap;
import java.util.Map;

/**
 * 로깅 패턴별 로깅 포멧터를 생성하기 위한 사용자 정의 추상 클래스
 * 
 */

public abstract class AbstractPatternParser extends PatternParser
{
    /**
     * Parser states: LITERAL collects text, FORMATTER has just seen the escape char, and the other
     * three collect a name until their closing mark.
     */
    private static final int LITERAL_STATE = 0;
    private static final int FORMATTER_STATE = 1;
    private static final int ROLE_FORMATTER_STATE = 2;
    private static final int ENV_FORMATTER_STATE = 3;
    private static final int SYSPROP_FORMATTER_STATE = 4;
    
    private static final char DEFAULT_ESCAPE_CHAR = '%';
    private static final String LINE_SEP = System.lineSeparator();
    
    private char escapeChar = DEFAULT_ESCAPE_CHAR;
    
    /**
     * Keyed by the character that follows the escape; it is checked before the bracket characters,
     * so a key registered as '{', '[' or '(' wins over the bracketed forms.
     */
    protected Map<Character, PatternFormatter> formatters = new HashMap<Character, PatternFormatter>();
    
    protected void initialize()
    {
        initialize(DEFAULT_ESCAPE_CHAR, null);
    }

    protected void initialize(char escapeCharacter)
    {
        initialize(escapeCharacter, null);
    }

    protected void initialize(Map<Character, PatternFormatter> formatterMap)
    {
        initialize(DEFAULT_ESCAPE_CHAR, formatterMap);        
    }
    
    protected void initialize(char escapeCharacter, Map<Character, PatternFormatter> formatterMap)
    {
        this.escapeChar = escapeCharacter;
        // A null or empty map leaves the existing entries alone; otherwise putAll replaces entries
        // with equal keys and keeps the rest, because the map is never cleared here.
        if( formatterMap != null && formatterMap.size() > 0 )
        {
            formatters.putAll(formatterMap);
        }
    }
    
    public PatternFormatter parse(String pattern)
    {
        int state = LITERAL_STATE;
        int i = 0;
        int patternLen = pattern.length();
        
        clearList();
        
        StringBuilder currentLiteral = new StringBuilder();
        
        while( i < patternLen )
        {
            // i is advanced before the switch, so inside it pattern.charAt(i) is the lookahead and
            // i == patternLen means c is the last character.
            char c = pattern.charAt(i++);
            switch (state)
            {
                case LITERAL_STATE:
                    // The last character is always taken as text, so a trailing escape such as
                    // "a%" yields the constant "a%" and the peek below never reads past the end.
                    if (i == patternLen)
                    {
                        currentLiteral.append(c);
                    }
                    else if (c == this.escapeChar)
                    {
                        // peek at next character
                        char c2 = pattern.charAt(i);
                        if (c2 == this.escapeChar)
                        {
                            // looks like just an escaped char
                            currentLiteral.append(c);
                            // Skips the second escape, so "%%" yields one '%'.
                            i++;
                        }
                        else if (c2 == 'n')
                        {
                            // looks like a line.separator escaped char.
                            currentLiteral.append(LINE_SEP);
                            // "%n" becomes System.lineSeparator(), so the output follows the
                            // platform's line ending.
                            i++;
                        }
                        else
                        {
                            // looks like a token
                            if (currentLiteral.length() > 0)
                            {
                                addToList(new ConstantFormatter(currentLiteral.toString()));
                            }
                            currentLiteral.setLength(0);
                            // The escape char stays in the buffer so an unmatched token can fall
                            // back to literal text.
                            currentLiteral.append(c);
                            state = FORMATTER_STATE;
                        }
                    }
                    else
                    {
                        // not an escape char
                        currentLiteral.append(c);
                    }
                    break;
                case FORMATTER_STATE:
                    // The key is buffered too, so an unknown key such as "%q" stays as the text
                    // "%q" and joins whatever literal follows.
                    currentLiteral.append(c);
                    if (formatters.containsKey(c))
                    {
                        // 등록된 포멧터는 여러 번 쓰일 수 있으므로 목록에는 그에 위임하는 새 노드를 넣는다.
                        final PatternFormatter shared = formatters.get(c);
                        addToList(new PatternFormatter()
                        {
                            public void format(StringBuilder sbuf, Object message)
                            {
                                shared.format(sbuf, message);
                            }

                            public void format(StringBuilder sbuf, Object context, Object message)
                            {
                                shared.format(sbuf, context, message);
                            }
                        });
                        currentLiteral.setLength(0);
                        state = LITERAL_STATE;
                    }
                    else if( c == '{' )
                    {
                        // The escape and the bracket are dropped; only the name between the
                        // brackets is kept.
                        currentLiteral.setLength(0);
                        state = ROLE_FORMATTER_STATE;
                    }
                    else if( c == '[' )
                    {
                        currentLiteral.setLength(0);
                        state = ENV_FORMATTER_STATE;
                    }
                    else if( c == '(' )
                    {
                        currentLiteral.setLength(0);
                        state = SYSPROP_FORMATTER_STATE; 
                    }
                    else
                    {
                        // no formatter found
                        state = LITERAL_STATE;
                    }
                    break;
                // If the pattern ends before '}', the final flush emits the collected name as
                // plain text, e.g. "%{abc" gives the constant "abc".
                case ROLE_FORMATTER_STATE:
                    if( c == '}' )
                    {
                        addToList(new ServiceRoleFormatter(currentLiteral.toString()));
                        currentLiteral.setLength(0);
                        state = LITERAL_STATE;
                    }
                    else
                    {
                        currentLiteral.append(c);
                    }
                    break;

                // Works like the role state but closes on ']'; every character up to it, spaces
                // included, goes into the name.
                case ENV_FORMATTER_STATE:
                    if( c == ']' )
                    {
                        addToList(new EnvironmentValueFormatter(currentLiteral.toString()));
                        currentLiteral.setLength(0);
                        state = LITERAL_STATE;
                    }
                    else
                    {
                        currentLiteral.append(c);
                    }
                    break;
                // Works like the role state but closes on ')'.
                case SYSPROP_FORMATTER_STATE:
                    if( c == ')' )
                    {
                        addToList(new SystemPropertyFormatter(currentLiteral.toString()));
                        currentLiteral.setLength(0);
                        state = LITERAL_STATE;
                    }
                    else
                    {
                        currentLiteral.append(c);
                    }
                    break;
            }
        }
        // Flushes trailing text or an unfinished bracketed name.
        if (currentLiteral.length() > 0)
        {
            addToList(new ConstantFormatter(currentLiteral.toString()));
        }        
        return getHeader();
    }
}
