/*
 * A PlainTransfer block tied to one TrainCouple that passes each entering agent to
 * couple.scheduleProcess2. It has no other behaviour of its own.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.processmodeling.PlainTransfer;

final class CoupleTransfer extends PlainTransfer {
    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 2930158680468318101l;

    /**
     * Set once in the constructor; each onEnter call relies on it being non-null.
     */
    private TrainCouple couple;

    CoupleTransfer(TrainCouple couple, Engine engine, Agent owner, AgentList population) {
        this.couple = couple;

        // The population argument is not used; null is passed instead.
        super(engine, owner, null);
    }

    /**
     * Only schedules work on the couple; the agent itself is not moved here.
     */
    public final void onEnter(Agent agent) {
        couple.scheduleProcess2(agent);
    }
}
