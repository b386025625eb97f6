/*
 * Typed null marker that carries a java.sql.Types code, and whose toString returns null.
 */
package kr.co.lansano.live.dao.types;

public class JdbcNull
{
    /**
     * The VARCHAR default is always replaced, because the only constructor sets this field.
     */
    private int jdbcType = java.sql.Types.VARCHAR;

    public JdbcNull(int type)
    {
        this.jdbcType = type;
    }

    public int getType()
    {
        return jdbcType;
    }

    public String toString()
    {
        return null;
    }
}
