package com.velvotia.serveturelibrary.dynamic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.accessories.BaseCallbacks;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DecimalDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.util.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicFieldManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        initDataManager();
    }

    private static <T extends DynamicField> T field(T field, String name, String type, int order) {
        field.setName(name);
        field.setType(type);
        field.setDisplayName(name);
        field.setOrder(order);
        return field;
    }

    private static TextDynamicField text(String name, int order, String text) {
        return field(new TextDynamicField(text), name, "text", order);
    }

    private static CountDynamicField count(String name, int value) {
        return field(new CountDynamicField(value), name, "count", 0);
    }

    private static List<DynamicField> list(DynamicField... fields) {
        return new ArrayList<>(Arrays.asList(fields));
    }

    private static JsonObject json(String json) {
        return new Gson().fromJson(json, JsonObject.class);
    }

    @Test
    public void requiredEditableEmptyFieldsAndOutOfRangeDecimalsAreErrors() {
        TextDynamicField notes = text("notes", 1, "");
        notes.setRequired(true);
        TextDynamicField code = text("code", 2, null);
        code.setRequired(true);
        code.setReadOnly(true);
        DecimalDynamicField rate = field(new DecimalDynamicField(), "rate", "decimal", 3);
        rate.setMinAmount(1);
        rate.setMaxAmount(10);
        rate.setData(10);
        DynamicFieldManager manager = new DynamicFieldManager(context, list(notes, code, rate));
        manager.setDynamicFieldFragment(null);
        View notesError = manager.getDynamicWidgets().get(0).findViewById(R.id.tv_error);

        assertTrue(manager.hasDynamicFieldError());
        assertEquals(View.VISIBLE, notesError.getVisibility());

        notes.setText("Gate B");
        assertFalse(manager.hasDynamicFieldError());
        assertEquals(View.GONE, notesError.getVisibility());

        rate.setData(10.5);
        assertTrue(manager.hasDynamicFieldError());
    }

    @Test
    public void widgetsFollowOrderFilterAndReadOnlyRules() {
        TextDynamicField blank = text("blank", 3, "");
        TextDynamicField zero = text("pay", 1, "$0");
        TextDynamicField shown = text("notes", 2, "Hello");
        TextDynamicField child = text("notes_detail", 0, "Child");
        shown.setChildAttribs(list(child));
        TextDynamicField secret = text("Secret", 4, "x");
        secret.setChildAttribs(list(text("secret_detail", 0, "y")));
        List<DynamicField> fields = list(blank, zero, shown, secret);

        DynamicFieldManager manager = new DynamicFieldManager(context, fields, false) {
            @Override
            public String[] filterDynamicFields() {
                return new String[]{"SECRET"};
            }
        };
        assertEquals(Arrays.asList(zero, shown, blank, secret), fields);

        manager.setDynamicFieldFragment(null);
        List<DynamicWidgetView> widgets = manager.getDynamicWidgets();
        assertEquals(2, widgets.size());
        assertSame(shown, widgets.get(0).getDynamicField());
        assertSame(child, widgets.get(1).getDynamicField());
        assertFalse(shown.isChild());
        assertTrue(child.isChild());
    }

    @Test
    public void serviceTimeChangeSetsTotalTimeToServicePlusBreak() {
        CountDynamicField service = count("service_total_time", 90);
        CountDynamicField total = count("total_time", 0);
        DynamicFieldManager manager = new DynamicFieldManager(context, list(service, total, count("total_break", 15)), false);
        manager.setDynamicFieldFragment(null);

        manager.dynamicFieldChanged(service);

        assertEquals(105, total.getCount());
    }

    // Spinners select as on a device: the selection is reported at layout, not at once.
    @Test
    public void serviceTimeWidgetKeepsAStoredCountWithoutIncrement() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            CountDynamicField service = count("service_total_time", 30);
            service.setMax(150);
            DynamicFieldManager manager = new DynamicFieldManager(context, list(service), true);
            manager.setDynamicFieldFragment(null);
            DynamicWidgetView widget = manager.getDynamicWidgets().get(0);
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(widget);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("30", ((Spinner) widget.findViewById(R.id.minutes_spinner)).getSelectedItem());
            assertEquals(30, service.getCount());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void updatesByNameChangeTheResolvedValues() {
        SingleListDynamicField language = field(new SingleListDynamicField(new ArrayList<>(Arrays.asList(
                new ListChoice(1, "English", true), new ListChoice(3, "Spanish"), new ListChoice(4, "French", true)))), "language", "single_list", 1);
        language.setAttributeId(7);
        MultiListDynamicField skills = field(new MultiListDynamicField(new ArrayList<>(Arrays.asList(
                new ListChoice(5, "Welding"), new ListChoice(6, "Driving"), new ListChoice(8, "Cooking")))), "skills", "multi_list", 2);
        skills.setAttributeId(8);
        TextDynamicField notes = text("notes", 3, null);
        notes.setAttributeId(9);
        DynamicFieldManager manager = new DynamicFieldManager(context, list(language, skills, notes));

        // With several choices selected, the first in list order is sent.
        assertEquals(1, language.getResolvedValue().get("value_single_list").getAsInt());

        manager.updateField(json("{\"name\":\"language\",\"value_single_list\":3}"));
        manager.updateField(json("{\"name\":\"skills\",\"value_multi_list\":[{\"choice_id\":5},{\"choice_id\":8}]}"));
        manager.updateField(json("{\"name\":\"notes\",\"value_text\":\"Gate B\"}"));

        assertEquals(json("{\"attrib_id\":7,\"name\":\"language\",\"value_single_list\":3}"), language.getResolvedValue());
        // Choices are kept sorted by name.
        assertEquals(json("{\"attrib_id\":8,\"name\":\"skills\",\"value_multi_list\":[{\"choice_id\":8},{\"choice_id\":5}]}"), skills.getResolvedValue());
        assertEquals(json("{\"attrib_id\":9,\"name\":\"notes\",\"value_text\":\"Gate B\"}"), notes.getResolvedValue());

        manager.updateField(json("{\"name\":\"language\",\"value_single_list\":-1}"));
        assertEquals(-1, language.getResolvedValue().get("value_single_list").getAsInt());
    }

    // The app's own start is left out (see @Config); DataManager gets the context the app would give it.
    private static void initDataManager() {
        final Context context = RuntimeEnvironment.getApplication();
        DataManager.Initialize(new BaseCallbacks() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void startLoginActivity() {
            }

            @Override
            public void createInAppPushMessage(String title, String message, Bundle bundle) {
            }
        });
    }
}
