package dbfields;

/**
 * Field holding a single string value.
 */
public interface fieldDB {
    /* Возвращает значение*/
    String getValue();

    /* Устанавливает значение*/
    void setValue(String val);
}
