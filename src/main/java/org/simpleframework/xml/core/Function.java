/*
 * One class holds an untyped object and a boolean flag, and each method casts the object to a
 * different type. Reflection calls use it as a Method, text direction as a first-strong heuristic,
 * window insets as a BottomSheetBehavior, menu callbacks as a ToolbarActionBar, deferred recycling
 * as a Handler and annotation selection as a Format. The flag means something different in each
 * role: pass a context map, default direction, record the gesture inset, or a guard against
 * re-entry. The constructor used decides which methods can run, because calling a method for
 * another role fails with ClassCastException.
 */
package org.simpleframework.xml.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.ToolbarActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuPresenter$Callback;
import androidx.appcompat.widget.ActionMenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.graphics.Insets;
import androidx.core.text.TextDirectionHeuristicsCompat$FirstStrong;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsCompat$Impl;
import androidx.navigation.NavOptions$Builder;

import com.bumptech.glide.load.engine.Resource;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.internal.ViewUtils$OnApplyWindowInsetsListener;
import com.google.android.material.snackbar.BaseTransientBottomBar$1;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.stream.Format;

public final class Function implements MenuPresenter$Callback, ViewUtils$OnApplyWindowInsetsListener {
    /**
     * Set once by the constructors and read through a cast to the type each method expects.
     */
    public final Object method;
    /**
     * Its meaning depends on the role. The constructors set it as the contextual flag, the default
     * direction or the required flag, and onCloseMenu and recycle use it as a busy guard.
     */
    public boolean contextual;

    public Function(Object value) {
        this.method = value;
    }

    /**
     * True for any Number subclass, Boolean, Character and the primitive classes. For example,
     * Integer.class and int.class give true and String.class gives false.
     */
    public static boolean isPrimitive(Class type) {
        if (Number.class.isAssignableFrom(type)) {
            return true;
        }
        if (type == Boolean.class) {
            return true;
        }
        if (type == Character.class) {
            return true;
        }
        return type.isPrimitive();
    }

    /**
     * A null target returns null without invoking anything. Otherwise the method is called with
     * the caller's Session map as its single argument when contextual is set. When it is not, the
     * call passes a null argument array, which invokes a method that takes no parameters.
     */
    public Object call(Caller caller, Object target) throws IllegalAccessException, InvocationTargetException {
        if (target != null) {
            HashMap map = ((Session) caller.context).map;
            Method method = (Method) this.method;
            if (this.contextual) {
                return method.invoke(target, map);
            }
            return method.invoke(target, null);
        }
        return null;
    }

    public boolean defaultIsRtl() {
        return this.contextual;
    }

    /**
     * Builds a dynamic proxy that implements the given annotation interface. AnnotationHandler,
     * built with the contextual flag and isCollection, answers every call on it.
     */
    public Annotation getInstance(ClassLoader classLoader, Class type, boolean isCollection) {
        AnnotationHandler annotationHandler = new AnnotationHandler(type, this.contextual, isCollection);
        return (Annotation) Proxy.newProxyInstance(classLoader, new Class[]{type}, annotationHandler);
    }

    public boolean isRtl(int length, CharSequence text) {
        // length must lie between 0 and text.length(); otherwise, or for null text,
        // IllegalArgumentException is thrown.
        if (text != null && length >= 0 && text.length() - length >= 0) {
            if (((TextDirectionHeuristicsCompat$FirstStrong) this.method) == null) {
                return defaultIsRtl();
            }
            // 0 = right-to-left, 1 = left-to-right, 2 = not yet known
            int result = 2;
            // Scans the first length characters and stops at the first one whose class decides the
            // direction. For "12ab", the digits fall to default and keep result at 2, then 'a'
            // sets 1 and the method returns false. For a Hebrew letter, result becomes 0 and the
            // method returns true. With length 0 the loop never runs and the default applies.
            for (int index = 0; index < length && result == 2; index++) {
                byte directionality = Character.getDirectionality(text.charAt(index));
                if (directionality != Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                    // Left-to-right embeddings and overrides fall through to left-to-right.
                    if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                        result = 0;
                        continue;
                    }
                    switch (directionality) {
                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                            break;
                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                            result = 0;
                            continue;
                        default:
                            result = 2;
                            continue;
                    }
                }
                result = 1;
            }
            if (result == 0) {
                return true;
            }
            if (result == 1) {
                return false;
            }
            // No deciding character was found, so the constructor's default direction is returned.
            return defaultIsRtl();
        }
        throw new IllegalArgumentException();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets, NavOptions$Builder initialPadding) {
        // Records the top system bar inset on the behavior and pads the sheet from the initial
        // values held in initialPadding's fields. For example, with mEnterAnim 16, insets.left 24
        // and a left-to-right layout, paddingLeft becomes 40.
        WindowInsetsCompat$Impl impl = windowInsets.mImpl;
        Insets insets = impl.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets gestureInsets = impl.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.method;
        bottomSheetBehavior.insetTop = insets.top;
        boolean isLayoutRtl = ViewUtils.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (bottomSheetBehavior.paddingBottomSystemWindowInsets) {
            int systemWindowInsetBottom = windowInsets.getSystemWindowInsetBottom();
            bottomSheetBehavior.insetBottom = systemWindowInsetBottom;
            paddingBottom = initialPadding.mPopExitAnim + systemWindowInsetBottom;
        }
        if (bottomSheetBehavior.paddingLeftSystemWindowInsets) {
            // In right-to-left layouts the two side fields swap, so the left padding starts from
            // mPopEnterAnim instead of mEnterAnim.
            paddingLeft = (isLayoutRtl ? initialPadding.mPopEnterAnim : initialPadding.mEnterAnim) + insets.left;
        }
        if (bottomSheetBehavior.paddingRightSystemWindowInsets) {
            paddingRight = (isLayoutRtl ? initialPadding.mEnterAnim : initialPadding.mPopEnterAnim) + insets.right;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean layoutParamsChanged = false;
        // Each margin is written only when it differs from the inset. setLayoutParams is then
        // called once, and only if something changed.
        if (bottomSheetBehavior.marginLeftSystemWindowInsets && marginLayoutParams.leftMargin != insets.left) {
            marginLayoutParams.leftMargin = insets.left;
            layoutParamsChanged = true;
        }
        if (bottomSheetBehavior.marginRightSystemWindowInsets && marginLayoutParams.rightMargin != insets.right) {
            marginLayoutParams.rightMargin = insets.right;
            layoutParamsChanged = true;
        }
        if (bottomSheetBehavior.marginTopSystemWindowInsets && marginLayoutParams.topMargin != insets.top) {
            marginLayoutParams.topMargin = insets.top;
            layoutParamsChanged = true;
        }
        if (layoutParamsChanged) {
            view.setLayoutParams(marginLayoutParams);
        }
        // Top padding is kept as it is. Only the left, right and bottom padding follow the insets.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        if (this.contextual) {
            // Here the flag decides whether the mandatory gesture bottom inset is recorded.
            bottomSheetBehavior.gestureInsetBottom = gestureInsets.bottom;
        }
        // The peek height is recomputed only when a value it may use was just updated.
        if (bottomSheetBehavior.paddingBottomSystemWindowInsets || this.contextual) {
            bottomSheetBehavior.updatePeekHeight();
        }
        // Returns the insets unchanged, so views further down still receive them.
        return windowInsets;
    }

    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        // The flag guards re-entry. A call that arrives while it is true returns at once, so the
        // closing steps, which hide the overflow menu, dismiss any open action-button popup and
        // notify the window callback, run at most once at a time.
        if (!this.contextual) {
            this.contextual = true;
            ToolbarActionBar toolbarActionBar = (ToolbarActionBar) this.method;
            ActionMenuView actionMenuView = toolbarActionBar.mDecorToolbar.mToolbar.mMenuView;
            if (actionMenuView != null) {
                ActionMenuPresenter actionMenuPresenter = actionMenuView.mPresenter;
                if (actionMenuPresenter != null) {
                    actionMenuPresenter.hideOverflowMenu();
                    MenuPopupHelper menuPopupHelper = actionMenuPresenter.mActionButtonPopup;
                    if (menuPopupHelper != null && menuPopupHelper.isShowing()) {
                        menuPopupHelper.mPopup.dismiss();
                    }
                }
            }
            toolbarActionBar.mWindowCallback.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menuBuilder);
            this.contextual = false;
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        ((ToolbarActionBar) this.method).mWindowCallback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menuBuilder);
        // Returns true after forwarding, which tells the caller the submenu open was handled.
        return true;
    }

    /**
     * Recycles at once unless a recycle is already running (flag true) or forceNextFrame is set.
     * Those cases post message 1 carrying the resource to the handler made by the no-argument
     * constructor, so a recycle that starts inside another is run later from the main looper's
     * queue instead.
     */
    public synchronized void recycle(Resource resource, boolean forceNextFrame) {
        if (!this.contextual && !forceNextFrame) {
            this.contextual = true;
            resource.recycle();
            this.contextual = false;
        } else {
            ((Handler) this.method).obtainMessage(1, resource).sendToTarget();
        }
    }

    public Function(Object value, boolean contextual) {
        this.method = value;
        this.contextual = contextual;
    }

    public Function(TextDirectionHeuristicsCompat$FirstStrong firstStrong, boolean defaultIsRtl) {
        this(firstStrong);
        // Here the flag holds the direction isRtl returns when no character decides it.
        this.contextual = defaultIsRtl;
    }

    /**
     * Chooses the annotation by the declared type. A Map gives ElementMap, a Collection gives
     * ElementList, and an array gives Element when its component is primitive by isPrimitive and
     * ElementArray otherwise. Anything else gives Element. For example, int[] gives Element,
     * String[] gives ElementArray and List gives ElementList. Every proxy is built with
     * isCollection false and Function's class loader.
     */
    public Annotation getInstance(Class type, Class[] collectionEntry) {
        ClassLoader classLoader = Function.class.getClassLoader();
        boolean isMap = Map.class.isAssignableFrom(type);
        Format format = (Format) this.method;
        boolean primitiveEntry = false;
        if (isMap) {
            if (collectionEntry != null && collectionEntry.length > 0) {
                Class<? extends Object> superclass = collectionEntry[0].getSuperclass();
                Class cls = collectionEntry[0];
                if (superclass != null) {
                    if (!superclass.isEnum() && !cls.isEnum()) {
                        primitiveEntry = isPrimitive(cls);
                    } else {
                        primitiveEntry = true;
                    }
                } else {
                    primitiveEntry = isPrimitive(cls);
                }
            }
            if (primitiveEntry) {
                format.getClass();
            }
            return getInstance(classLoader, ElementMap.class, false);
        } else if (Collection.class.isAssignableFrom(type)) {
            return getInstance(classLoader, ElementList.class, false);
        } else {
            Class<?> componentType = type.getComponentType();
            if (type.isArray()) {
                if (isPrimitive(componentType)) {
                    return getInstance(classLoader, Element.class, false);
                }
                return getInstance(classLoader, ElementArray.class, false);
            } else if (isPrimitive(type)) {
                format.getClass();
                return getInstance(classLoader, Element.class, false);
            } else {
                return getInstance(classLoader, Element.class, false);
            }
        }
    }

    public Function(String method, boolean contextual) {
        this.contextual = contextual;
        this.method = method;
    }

    /**
     * The required flag comes from the detail and the object from the support's format, which is
     * the Format that the two-argument getInstance casts it to.
     */
    public Function(Detail detail, Support support) {
        this.contextual = detail.isRequired();
        this.method = support.format;
    }

    public Function() {
        // Creates the Handler on the main looper that recycle posts deferred resources to.
        this.method = new Handler(Looper.getMainLooper(), new BaseTransientBottomBar$1(1));
    }
}
