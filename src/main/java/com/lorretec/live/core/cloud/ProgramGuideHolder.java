/*
 * Holds the single ProgramGuide, created when this class is first initialized.
 */
package com.lorretec.live.core.cloud;

class ProgramGuideHolder {
    static ProgramGuide instance = new ProgramGuide();
}
