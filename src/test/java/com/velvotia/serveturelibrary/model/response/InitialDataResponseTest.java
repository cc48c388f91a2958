package com.velvotia.serveturelibrary.model.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.Gson;
import com.velvotia.serveturelibrary.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InitialDataResponseTest {

    private Gson gson;

    @Before
    public void setUp() {
        Server.getInstance();
        gson = Server.serverGsonVelvotia;
    }

    @Test
    public void generalDataIsReadAsTextAndFoundByName() {
        InitialDataResponse response = gson.fromJson("{\"general_data\":["
                + "{\"data_name\":\"Key_Attribute\",\"data_content\":\"position\"},"
                + "{\"data_name\":\"key_attribute\",\"data_content\":\"to_language\"},"
                + "{\"data_name\":\"max_hours\",\"data_content\":40},"
                + "{\"data_name\":\"colors\",\"data_content\":{\"a\":1}}]}", InitialDataResponse.class);

        // key_attribute matches case and all; getGeneralName ignores case and takes the first.
        assertEquals("to_language", response.getKeyAttribute());
        assertEquals("position", response.getGeneralName("KEY_ATTRIBUTE").getData_content());
        assertEquals("40", response.getGeneralName("Max_Hours").getData_content());
        assertEquals("{\"a\":1}", response.getGeneralName("colors").getData_content());
        assertNull(response.getGeneralName("missing"));

        InitialDataResponse empty = gson.fromJson("{}", InitialDataResponse.class);
        assertNull(empty.getKeyAttribute());
        assertNull(empty.getGeneralName("colors"));
    }

    @Test
    public void generalDataSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        new GeneralData("https://example.org/terms", "terms_conditions").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GeneralData copy = GeneralData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("https://example.org/terms", copy.getData_content());
        assertEquals("terms_conditions", copy.getData_name());
    }
}
