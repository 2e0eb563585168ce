package unnamed;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Binds the still-empty View fields of a view class to the children whose resource id has the
 * field's name (field "lockerIcon" gets findViewById(R.id.lockerIcon)). Fields without such an id
 * are left alone.
 */
public class ViewInjector {
    public static void inject(View target) {
        String packageName = target.getContext().getPackageName();
        for (Class<?> type = target.getClass(); type != null && type != View.class; type = type.getSuperclass()) {
            if (type.getName().startsWith("android.")) {
                break;
            }
            for (Field field : type.getDeclaredFields()) {
                if (!View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                int id = target.getResources().getIdentifier(field.getName(), "id", packageName);
                if (id == 0) {
                    continue;
                }
                View child = target.findViewById(id);
                if (child == null || !field.getType().isInstance(child)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(target) == null) {
                        field.set(target, child);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
