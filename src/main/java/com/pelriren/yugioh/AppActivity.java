/*
 * Gives ChannelActivity the receiver class for its alarms; every other behaviour comes from the
 * parent classes.
 */
package com.pelriren.yugioh;

import com.pelriren.luagame.ChannelActivity;

/**
 * The launcher activity. All the work is in ChannelActivity and LCActivity; notifications are
 * delivered to AlarmReceiver.
 */
public class AppActivity extends ChannelActivity {

    @Override
    public Class getAlarmReceiverClass() {
        return AlarmReceiver.class;
    }
}
