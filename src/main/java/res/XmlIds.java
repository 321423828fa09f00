package res;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class XmlIds {
    private XmlIds() {
    }

    public static final int preferences = R.xml.preferences;
    public static final int preferencesPro = R.xml.preferences_pro;
}
