/*
 * Translates resource ids compiled against com.ue.box.R into the ids of the same-named resources
 * in the R class of the running app's package. A static initializer reflects once over the id,
 * layout, string, color, dimen, drawable and menu classes and fills id-to-name maps. The
 * singleton, built from the first Context it receives, loads the host package's R nested classes.
 * When IS_LIB is set, each get*Id method looks up its id's name and passes it to getIdByName,
 * which reads the same-named static field from the host class; otherwise ids pass through
 * unchanged.
 */
package com.ue.box.util;

import android.content.Context;
import android.util.SparseArray;

import com.ue.asf.util.Log;
import com.ue.box.R;
import com.ue.box.app.ASFApplicationN;

import java.lang.reflect.Field;

public class ResourceUtils {
    /**
     * Switches every get*Id method between pass-through (false) and name-based remapping (true);
     * it is read on each call, so it can be changed after the maps are built.
     */
    public static boolean IS_LIB = false;
    /**
     * Maps keyed by the com.ue.box.R integer value, each holding the field name; the static block
     * below fills them and the matching get*Id method reads them.
     */
    private static SparseArray<String> idSet = new SparseArray<String>();
    private static SparseArray<String> layoutArray = new SparseArray<String>();
    private static SparseArray<String> stringSet = new SparseArray<String>();
    private static SparseArray<String> colorSet = new SparseArray<String>();
    private static SparseArray<String> dimenSet = new SparseArray<String>();
    private static SparseArray<String> arraySet = new SparseArray<String>();
    private static SparseArray<String> drawableSet = new SparseArray<String>();
    private static SparseArray<String> menuSet = new SparseArray<String>();
    private static SparseArray<String> rawSet = new SparseArray<String>();

    /**
     * Shared instance; whichever getInstance overload runs first fixes its Context and package,
     * and a Context passed on a later call is ignored.
     */
    private static ResourceUtils instance;
    private Class<?>[] classes;
    private Context context;
    public String packageName;

    static {
        // Runs once at class load; getInt(null) works because R members are static. Any exception
        // ends the whole scan, so the maps after the failing one in the order id, layout, string,
        // color, dimen, drawable, menu stay empty, and their get*Id methods then return ids
        // unchanged.
        try {
            Field[] fields = R.id.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                int val = fields[i].getInt(null);
                String key = fields[i].getName();
                idSet.put(val, key);
            }

            fields = R.layout.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                int val = fields[i].getInt(null);
                String key = fields[i].getName();
                layoutArray.put(val, key);
            }

            fields = R.string.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                int val = fields[i].getInt(null);
                String key = fields[i].getName();
                stringSet.put(val, key);
            }

            fields = R.color.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                int val = fields[i].getInt(null);
                String key = fields[i].getName();
                colorSet.put(val, key);
            }

            fields = R.dimen.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                int val = fields[i].getInt(null);
                String key = fields[i].getName();
                dimenSet.put(val, key);
            }


            fields = R.drawable.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                int val = fields[i].getInt(null);
                String key = fields[i].getName();
                drawableSet.put(val, key);
            }

            fields = R.menu.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                int val = fields[i].getInt(null);
                String key = fields[i].getName();
                menuSet.put(val, key);
            }

        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * If construction throws, the exception is logged and null is returned, and the next call
     * tries to build the instance again.
     */
    public static ResourceUtils getInstance() {
        if (instance == null) {
            try {
                instance = new ResourceUtils(ASFApplicationN.self);
            } catch (Exception e) {
                Log.e(e);
            }
        }
        return instance;
    }

    public static ResourceUtils getInstance(Context c) {
        if (instance == null) {
            try {
                instance = new ResourceUtils(c);
            } catch (Exception e) {
                Log.e(e);
            }
        }
        return instance;
    }

    /**
     * Loads packageName + ".R" and keeps its nested classes for getIdByName; if that class is
     * missing, classes stays null and every later name lookup yields 0.
     */
    private ResourceUtils(Context c) {
        this.context = c;
        this.packageName = context.getPackageName();
        Class<?> clazz = null;
        try {
            clazz = Class.forName(packageName + ".R");
        } catch (ClassNotFoundException e) {
            Log.e(e);
        }
        if (clazz != null) {
            this.classes = clazz.getClasses();
        }
    }

    /**
     * Example with IS_LIB true: an id whose map entry is "title" becomes the host app's R.id.title
     * value. An id absent from the map comes back as is, while a name the host R lacks gives 0.
     */
    public int getViewId(int id) {
        if(IS_LIB) {
            if (idSet.indexOfKey(id) != -1) {
                String idName = idSet.get(id);
                return getIdByName("id", idName);
            }
        }
        return id;
    }

    public int getLayoutId(int id) {
        if(IS_LIB) {
            if (layoutArray.indexOfKey(id) != -1) {
                String idName = layoutArray.get(id);
                return getIdByName("layout", idName);
            }
        }
        return id;
    }

    public int getStringId(int id) {
        if(IS_LIB) {
            if (stringSet.indexOfKey(id) != -1) {
                String idName = stringSet.get(id);
                return getIdByName("string", idName);
            }
        }
        return id;
    }

    public int getColorId(int id) {
        if(IS_LIB) {
            if (colorSet.indexOfKey(id) != -1) {
                String idName = colorSet.get(id);
                return getIdByName("color", idName);
            }
        }
        return id;
    }

    public int getDimenId(int id) {
        if(IS_LIB) {
            if (dimenSet.indexOfKey(id) != -1) {
                String idName = dimenSet.get(id);
                return getIdByName("dimen", idName);
            }
        }
        return id;
    }

    public int getArrayId(int id) {
        if(IS_LIB) {
            if (arraySet.indexOfKey(id) != -1) {
                String idName = arraySet.get(id);
                return getIdByName("array", idName);
            }
        }
        return id;
    }

    public int getDrawableId(int id) {
        if(IS_LIB) {
            if (drawableSet.indexOfKey(id) != -1) {
                String idName = drawableSet.get(id);
                return getIdByName("drawable", idName);
            }
        }
        return id;
    }

    public int getMenuId(int id) {
        if(IS_LIB) {
            if (menuSet.indexOfKey(id) != -1) {
                String idName = menuSet.get(id);
                return getIdByName("menu", idName);
            }
        }
        return id;
    }

    public int getRawId(int id) {
        if(IS_LIB) {
            if (rawSet.indexOfKey(id) != -1) {
                String idName = rawSet.get(id);
                return getIdByName("raw", idName);
            }
        }
        return id;
    }

    /**
     * Finds the nested R class of c's package whose simple name equals classSimpleName, then its
     * field named resourceName, and returns the boxed static value. It returns null when either is
     * missing or reflection fails. Unlike getIdByName, it reloads the R class on every call and
     * uses c rather than the stored context.
     */
    private Object getResourceId(Context c, String resourceName,
                                 String classSimpleName) {
        Object ret = null;
        String className = c.getPackageName() + ".R";
        try {
            Class<?> cls = Class.forName(className);
            Class<?>[] subClasses = cls.getClasses();
            int i = 0, len = subClasses.length;
            Class<?> subCls = null;
            while (i < len) {
                subCls = subClasses[i];
                String subClsName = subCls.getSimpleName();
                if (subClsName.equals(classSimpleName)) {
                    Field[] fs = subCls.getFields();
                    int x = 0, fLen = fs.length;
                    Field f = null;
                    while (x < fLen) {
                        f = fs[x];
                        String fName = f.getName();
                        if (fName.equals(resourceName)) {
                            ret = f.get(null);
                            break;
                        }
                        x++;
                    }
                    break;
                }
                i++;
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return ret;
    }

    /**
     * The cast unboxes the result, so a missing entry (null) or an int[] entry throws; the
     * exception is logged and 0 is returned.
     */
    public int getStyleable(Context c, String resourceName) {
        int ret = 0;
        try {
            ret = (Integer) getResourceId(c, resourceName, "styleable");
        } catch (Exception e) {
            Log.e(e);
        }
        return ret;
    }

    /**
     * Casting null to int[] does not throw, so a missing name returns null. The empty array is
     * returned only when the cast fails, as for a plain int entry.
     */
    public int[] getStyleableArray(Context c, String resourceName) {
        int[] ret = new int[0];
        try {
            ret = (int[]) getResourceId(c, resourceName, "styleable");
        } catch (Exception e) {
            Log.e(e);
        }
        return ret;
    }


    /**
     * Matches className against the part after '$' in each nested class's binary name, so
     * "com.app.R$layout" gives "layout", then reads resourceName from that class. It returns 0
     * when the class or field is absent, or when classes is null.
     */
    public int getIdByName(String className, String resourceName) {
        int ret = 0;
        try {
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }
            if (desireClass != null) {
                // getInt ignores its argument for static fields, so passing the Class works the
                // same as passing null.
                ret = desireClass.getField(resourceName).getInt(desireClass);
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return ret;
    }
}
