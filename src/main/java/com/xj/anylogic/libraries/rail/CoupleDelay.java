/*
 * A Delay block tied to one TrainCouple, whose only added behaviour is handing each agent that
 * leaves it to couple.exitTrain. The delay time is not set here.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.processmodeling.Delay;

final class CoupleDelay extends Delay {
    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 2930158680468255428l;

    /**
     * The couple that receives exiting agents; it is set once and never checked for null.
     */
    private TrainCouple couple;

    CoupleDelay(TrainCouple couple, Engine engine, Agent owner, AgentList population) {
        this.couple = couple;

        // The population argument is not used; null is passed instead.
        super(engine, owner, null);
    }

    /**
     * Does nothing beyond the exitTrain call, so the couple decides where the agent goes next.
     */
    public final void onExit(Agent agent) {
        couple.exitTrain(agent);
    }
}
