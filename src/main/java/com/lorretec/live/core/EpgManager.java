/*
 * Single shared entry point that forwards program requests to one of three EPG providers. The
 * static providerType is read again on every call: 1 selects ProgramGuide, 2 selects
 * ShowTimeSource, and any other value selects VstSearchSource. Changing it therefore switches all
 * later requests.
 */
package com.lorretec.live.core;

import com.lorretec.live.core.cloud.ProgramGuide;
import com.lorretec.live.epg.ShowTimeSource;
import com.lorretec.live.tvsource.VstSearchSource;

public class EpgManager {
    public static int providerType = 1;

    EpgManager() {
    }

    public static EpgManager getInstance() {
        return EpgManagerHolder.manager;
    }

    public String fetchProgram(String date, String serviceId) {
        return getProvider().fetchProgram(date, serviceId);
    }

    public EpgProvider getProvider() {
        return providerType == 1 ? ProgramGuide.getInstance() : providerType == 2 ? ShowTimeSource.getInstance() : VstSearchSource.getInstance();
    }
}
