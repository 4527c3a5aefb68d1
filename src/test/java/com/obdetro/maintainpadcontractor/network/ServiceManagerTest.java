/*
 * Drives ServiceManager.fetchObject and checks both outcomes: a reply parsed into the requested
 * type, or a ServiceError holding the HTTP status and the server's message. The private fetch
 * helper builds the form parameters and records whichever callback fires into the shared reply
 * field. It then blocks the test thread until that field is set. A separate test pins the date
 * strings Utilities produces for the server.
 */
package com.obdetro.maintainpadcontractor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdetro.maintainpadcontractor.AppTest;
import com.obdetro.maintainpadcontractor.model.DropDownList;
import com.obdetro.maintainpadcontractor.model.MDLocations;
import com.obdetro.maintainpadcontractor.utils.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import stubs.StartHome;

public class ServiceManagerTest extends AppTest {
    /**
     * Written by the callbacks and polled by fetch; holds either the parsed object or a
     * ServiceError.
     */
    private Object reply;

    @Test
    public void parsesTheServerReplyIntoTheGivenType() {
        // fetch returns Object, so a ServiceError coming back here fails the test with a
        // ClassCastException at the cast.
        DropDownList lists = (DropDownList) fetch("/apis/v1/GetDropdowns", "token-sam", null, DropDownList.class);
        assertEquals("Main Board", lists.getBoards().get(0).getName());
        MDLocations locations = (MDLocations) fetch("/apis/v1/GetGridReferences", "token-sam", "1", MDLocations.class);
        assertEquals("A1", locations.getData().get(0).getName());
    }

    @Test
    public void errorsCarryTheHttpCodeAndTheServerMessage() {
        ServiceError expired = (ServiceError) fetch("/apis/v1/GetDropdowns", "token-expired", null, DropDownList.class);
        assertEquals(400, expired.getCode());
        assertTrue(expired.getMessage(), expired.getMessage().startsWith("Your subscription has expired."));
        // Board 3 is expected to have no grid references, and the test expects an empty listing to
        // come back as a 406 error, not as an empty list.
        ServiceError empty = (ServiceError) fetch("/apis/v1/GetGridReferences", "token-sam", "3", MDLocations.class);
        assertEquals(406, empty.getCode());
    }

    @Test
    public void datesGoToTheServerInItsForms() {
        Utilities utilities = Utilities.getInstance();
        assertEquals("2026-03-05 16:40:00", utilities.getUKtoUs("05/03/2026 16:40"));
        assertEquals("2026-03-17", utilities.getDateString("17/03/2026"));
        // A time after the date is dropped, leaving the date alone.
        assertEquals("2026-03-17", utilities.getDateString("17/03/2026 09:00"));
        // Null gives an empty string, not an exception.
        assertEquals("", utilities.getDateString(null));
        assertEquals("2026-03-17", utilities.getDateString("2026-03-17"));
    }

    private Object fetch(String path, String token, String boardId, Type type) {
        Map<String, String> params = new HashMap<>();
        params.put("authToken", token);
        // board_id is sent only when given, so GetDropdowns gets the token alone.
        if (boardId != null) params.put("board_id", boardId);
        // Cleared first so the wait below can't be satisfied by the previous call's reply.
        reply = null;
        ServiceManager.fetchObject(path, params, type, RuntimeEnvironment.getApplication(), new ServiceManagerCallbacks() {
            @Override
            public void onSuccess(Object serviceResponse) {
                reply = serviceResponse;
            }

            @Override
            public void onError(ServiceError error) {
                reply = error;
            }
        });
        // Either callback ends the wait, so the success and error tests share this helper.
        StartHome.waitFor(() -> reply != null);
        return reply;
    }
}
