/*
 * Pair of nullable strings with value equality: two nulls match, and toString prints e.g. Pair{a
 * b}, with a null shown as the text null.
 */
package app.model;

public final class StringPair
{
    public String first;
    public String second;

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder().append("Pair{");

        sb.append(first).append(" ");
        sb.append(second).append("}");

        return sb.toString();
    }
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof StringPair))
        {
            return false;
        }
        StringPair p = (StringPair) o;
        return (p.first == first || (p.first != null && p.first.equals(first))) && (p.second == second || (p.second != null && p.second.equals(second)));
    }
    @Override
    public int hashCode()
    {
        // XOR of the two hashes, with null counting as 0, so (a,b) and (b,a) hash alike.
        return ((first == null) ? 0 : first.hashCode()) ^ ((second == null) ? 0 : second.hashCode());
    }
}
