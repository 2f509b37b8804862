package fentemex;

/**
 * Tree entry showing a text and carrying the object it stands for, or null.
 */
class StringObject
{
    String text;
    Object object;

    StringObject(String text, Object object)
    {
        this.text = text;
        this.object = object;
    }

    public Object getObject()
    {
        return object;
    }

    public String toString()
    {
        return text;
    }
}
