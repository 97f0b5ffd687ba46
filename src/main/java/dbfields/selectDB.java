package dbfields;

import android.text.Editable;
import android.view.View;

/**
 * Field whose value is chosen from a list of named options.
 */
public interface selectDB extends fieldDB {

    /*Добавляет возможные значения*/
    void addField(String name, String val);

    void clearFields();

    /*Возвращает отображаемое значение*/
    Editable getText();

    /*Обработчик на изменение значения*/
    void setOnChangeValueListener(View.OnClickListener list);
}
