package com.belritix.designstudiolib.business.complex;

import com.belritix.designstudiolib.business.IWidget;

import holders.ActionPermHolder;
import holders.StateHolder;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Contract for complex device widgets. Permissions go into the ActionPermHolder and states into
 * the StateHolder, and refreshUI draws from what they hold.
 */
public interface IWidgetComplex extends IWidget {
    ActionPermHolder getActionPermHolder();

    StateHolder getStateHolder();

    // recupere toutes les actions dispos et les met dans un holder (et donc true ou false)
    boolean authorizationManagement();

    // permets de memoriser les etats dans un holder
    void stateManagement();

    // impact graphique (affichage etc.) des etats memorise dans le holder
    void refreshUI();

    // force le layout du widget a se redessiner
    void stateForceActivationManagement(boolean forceDraw);

    // authorizationManagement & stateManagement & refreshUI
    void stateActivationManagement();

    /**
     * Permet d'envoyer une action
     */
    void executeAction(ExecuteOneActionRequest.ExecuteOneActionArgs args);

    void observerManagement(boolean add);
}
