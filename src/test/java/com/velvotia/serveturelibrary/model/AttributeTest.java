package com.velvotia.serveturelibrary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.velvotia.serveturelibrary.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttributeTest {

    private Gson gson;

    @Before
    public void setUp() {
        Server.getInstance();
        gson = Server.serverGsonVelvotia;
    }

    private Attribute parse(String json) {
        return gson.fromJson(json, Attribute.class);
    }

    @Test
    public void explicitDisplayWinsOverTypeFlags() {
        assertFalse(parse("{\"display\":false,\"type_flags\":{\"display\":true}}").isDisplay());
        assertTrue(parse("{\"type_flags\":{\"display\":true}}").isDisplay());
        assertFalse(parse("{}").isDisplay());
    }

    @Test
    public void defaultRules() {
        assertFalse(parse("{\"type\":\"place\",\"default_text\":\"HQ\"}").hasDefault());
        assertFalse(parse("{\"type\":\"location\",\"default_text\":\"HQ\"}").hasDefault());
        assertTrue(parse("{\"type\":\"date_time\",\"choice_list\":[{\"choice_id\":1,\"name\":\"a\",\"selected\":true}]}").hasDefault());
        assertFalse(parse("{\"type\":\"date_time\",\"default_text\":\"2024-03-05\"}").hasDefault());
        assertFalse(parse("{\"type\":\"flag\",\"default_text\":\"\",\"default_flag\":true}").hasDefault());
        assertTrue(parse("{\"type\":\"count\",\"default_count\":3}").hasDefault());
        assertFalse(parse("{\"type\":\"decimal\",\"default_decimal\":2.5}").hasDefault());

        // With a choice list, only a selected choice gives the default string.
        assertEquals("choose", parse("{\"choice_list\":[{\"choice_id\":1,\"name\":\"A\"}],\"default_text\":\"T\"}").getDefaultStringValue());
        assertEquals("B", parse("{\"choice_list\":[{\"choice_id\":1,\"name\":\"A\"},{\"choice_id\":2,\"name\":\"B\",\"selected\":true}]}").getDefaultStringValue());
        assertEquals("T", parse("{\"default_text\":\"T\"}").getDefaultStringValue());
        assertNull(parse("{}").getDefaultStringValue());
    }

    @Test
    public void valueRulesByType() {
        assertFalse(parse("{\"type\":\"text\",\"value_text\":\"\"}").hasValue());
        assertTrue(parse("{\"type\":\"text\",\"value_text\":\"x\"}").hasValue());
        assertFalse(parse("{\"type\":\"single_list\",\"value_list\":[{\"choice_id\":1,\"name\":\"A\"}]}").hasValue());
        assertTrue(parse("{\"type\":\"multi_list\",\"value_list\":[{\"choice_id\":1,\"name\":\"A\"},{\"choice_id\":2,\"name\":\"B\",\"selected\":true}]}").hasValue());
        assertTrue(parse("{\"type\":\"flag\"}").hasValue());
        assertFalse(parse("{}").hasValue());
        assertFalse(parse("{\"type\":\"place\"}").hasValue()); // a place field not yet filled in

        Attribute location = parse("{\"type\":\"location\",\"value_location\":[{\"name\":\"Depot\"},{\"name\":\"Yard\",\"selected\":true}]}");
        assertTrue(location.hasValue());
        assertEquals("Yard", location.getValueLocation().getName());
        assertFalse(parse("{\"type\":\"location\",\"value_location\":[{\"name\":\"Depot\"}]}").hasValue());
        assertEquals("Depot", parse("{\"type\":\"location\",\"value_location\":{\"name\":\"Depot\"}}").getValueLocation().getName());
    }

    @Test
    public void copySharesChoicesButNotFlagsAndFixesDisplay() {
        Attribute original = parse("{\"attrib_id\":9,\"type\":\"single_list\",\"min_amount\":2.5,"
                + "\"type_flags\":{\"display\":true,\"required\":true},\"choice_list\":[{\"choice_id\":1,\"name\":\"A\"}]}");
        Attribute copy = original.copy();

        copy.getChoiceList().get(0).setSelected(true);
        assertTrue(original.getChoiceList().get(0).isSelected());
        assertNotSame(original.getTypeFlags(), copy.getTypeFlags());
        assertTrue(copy.isRequired());
        copy.setTypeFlags(new TypeFlags(0, false, false, false));
        assertTrue(copy.isDisplay());
        assertEquals(original, copy);
        assertEquals(2, copy.getMinAmount());
        assertEquals(3, parse("{\"type\":\"count\",\"value_count\":3}").copy().getValueCount()); // an entered count survives a template copy
    }
}
