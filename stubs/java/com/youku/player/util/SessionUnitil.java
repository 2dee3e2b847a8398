// Stand-in for the maker's player SDK class: the id of the current play-event session.
package com.youku.player.util;

import java.util.UUID;

public class SessionUnitil {

    public static String playEvent_session = UUID.randomUUID().toString();
}
