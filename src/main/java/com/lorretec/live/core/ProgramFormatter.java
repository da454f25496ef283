/*
 * Contract for turning a date and a service id into a single formatted string.
 */
package com.lorretec.live.core;

import java.util.Date;

public interface ProgramFormatter {

    String format(Date date, String serviceId);
}
