/*
 * Finds Android resource ids by name. getResourceId first asks Resources.getIdentifier in the
 * application package, then falls back to reflection over the nested classes of an R class.
 * getResourceIds uses reflection only and returns int arrays. A missing field yields 0 or null. A
 * missing R class escapes as ClassNotFoundException through sneakyThrow.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;

public class ResourceLookup{
    /**
     * The context argument is replaced by the application context. resType is the resource type
     * and resName is the entry name; for example, ("drawable", "icon") looks up R.drawable.icon.
     */
    public static int getResourceId(Context context, String resType, String resName) throws ClassNotFoundException {
        context = BQMM.getInstance().getApplicationContext();
        String pkgName = context.getPackageName();

        int id = context.getResources().getIdentifier(resName, resType, pkgName);
        // getIdentifier returns 0 when no resource matches, which is the only case that triggers
        // the reflection path.
        if(id == 0){
            Class clazz = null;
            // A package id set on BQMM takes precedence over the application package when loading
            // the R class.
            if(BQMM.getInstance().getPackageId() != null){
                pkgName = BQMM.getInstance().getPackageId();
            }

            Class[] classes;
            try {
                classes = Class.forName(pkgName + ".R").getClasses();
                for (int i = 0; i < classes.length; i++) {
                    // Nested class names look like "pkg.R$drawable". Splitting on "$" and taking
                    // index 1 gives "drawable", which is compared with resType.
                    if (classes[i].getName().split("\\$")[1].equals(resType)) {
                        clazz = classes[i];
                        break;
                    }
                }
                if (clazz != null) {
                    try {
                        // The fields are static, so the argument to getInt is ignored. If the
                        // field is missing, the id stays 0.
                        id = clazz.getField(resName).getInt(clazz);
                    } catch (IllegalAccessException e) {
                    } catch (NoSuchFieldException e) {
                    }
                }
            } catch (ClassNotFoundException e) {
                // A missing R class is rethrown to the caller.
                throw ResourceLookup.<RuntimeException>sneakyThrow(e);
            }


        }

        return id;
    }

    /**
     * Unlike getResourceId, this uses the caller's context and skips getIdentifier. It returns
     * null when the type class or the field is missing, or when the field is not an array.
     */
    public static int[] getResourceIds(Context context, String resType, String resName) throws ClassNotFoundException {

        String pkgName = null;
        if(BQMM.getInstance().getPackageId() != null){
            pkgName = BQMM.getInstance().getPackageId();
        }else{
            pkgName = context.getPackageName();
        }

        int[] ids = null;
        Class clazz = null;

        Class[] classes;
        try {
            classes = Class.forName(pkgName + ".R").getClasses();
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().split("\\$")[1].equals(resType)) {
                    clazz = classes[i];
                    break;
                }
            }

            try{
                if(clazz != null){
                    if(clazz.getField(resName).get(clazz) != null){
                        if(clazz.getField(resName).get(clazz).getClass().isArray()){
                            // The cast throws ClassCastException if the field is an array of
                            // something other than int.
                            ids = (int[])clazz.getField(resName).get(clazz);
                        }
                    }
                }

            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
        } catch (ClassNotFoundException e) {
            throw ResourceLookup.<RuntimeException>sneakyThrow(e);
        }

        return ids;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" so the compiler
        // sees the branch end.
        throw (T) thrown;
    }

}
