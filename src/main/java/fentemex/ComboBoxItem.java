package fentemex;

/**
 * Combo box entry pairing the label it shows with the number it stands for.
 */
class ComboBoxItem
{
    String label;
    int value;

    ComboBoxItem(String label, int value)
    {
        this.label = label;
        this.value = value;
    }

    public int toInt()
    {
        return value;
    }

    public String toString()
    {
        return label;
    }
}
