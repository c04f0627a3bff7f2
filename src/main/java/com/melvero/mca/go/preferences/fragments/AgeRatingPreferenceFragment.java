package com.melvero.mca.go.preferences.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.AgeRatingProvider;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.adapters.AgeRatingAdapter;
import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.AgeRating;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.trusteddevice.SetMinimumAgeRatingRequest;
import com.melvero.mca.gvpclient.request.user.CheckPinRequest;
import com.melvero.mca.gvpclient.request.user.EnablePinRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;

/**
 * Fragment con el selector de ratings.
 */
public class AgeRatingPreferenceFragment extends BasePreferenceFragment implements AgeRatingAdapter.OnRatingSelectedListener {

    /**
     * El TAG para trazas.
     */
    static final String TAG = "AgeRatingPreferenceFragment";

    /**
     * TextView para mostrar el resumen del rating.
     */
    private TextView summaryView;

    /**
     * Botón de guardar.
     */
    private Button saveButton;

    /**
     * Adaptador de la lista de Ratings.
     */
    private AgeRatingAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_age_rating_preference, container, false);

        // Preparo la lista de ratings
        List<AgeRating> ageRatings = GvpConfigManager.INSTANCE.getAgeRatings();
        // The adapter reports each pick back to this fragment through onRatingSelected.
        adapter = new AgeRatingAdapter(getActivity(), ageRatings, AgeRatingPreferenceFragment.this);
        RecyclerView ageRatingList = (RecyclerView) root.findViewById(R.id.age_rating_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ageRatingList.setLayoutManager(layoutManager);
        ageRatingList.setAdapter(adapter);
        ageRatingList.setHasFixedSize(true);

        // Preparo el botón
        saveButton = (Button) root.findViewById(R.id.age_rating_save_button);
        // Saving stays disabled until the user picks a rating. Only onRatingSelected enables it.
        saveButton.setEnabled(false);

        // The cast needs the layout to give the button plain text. Styled text is not a String and
        // would fail the cast.
        String saveText = (String)saveButton.getText();
        saveButton.setText(saveText.toUpperCase());

        summaryView = (TextView) root.findViewById(R.id.age_rating_summary);

        // Loading starts only after saveButton and summaryView are assigned, because the callbacks
        // use both.
        loadUserAndAgeRating();

        return root;
    }

    /**
     * The chain runs user, then session, then showAgeRatingDialog. On any error only a generic
     * dialog is shown, and the save button gets no click listener. This also reruns after a failed
     * server request, to rebuild the screen from fresh user data.
     */
    public final void loadUserAndAgeRating() {
        // Obtengo el usuario y la sesión
        Analytics.getInstance().loadUser(new UserCallback() {
            @Override
            public void onGetUserFailure(final GvpException error) {
                AlertDialogHelper.showGenericError(getActivity());
            }

            @Override
            public void onGetUserSuccess(final User user) {
                GVPClient.signInTrustedDevice(getActivity(), new GvpSessionListener() {
                    @Override
                    public void onSessionReady(final GvpSession session) {
                        showAgeRatingDialog(session, user);
                    }

                    @Override
                    public void onSessionError(final GvpException error) {
                        AlertDialogHelper.showGenericError(getActivity());
                    }
                });
            }
        });
    }

    /**
     * Presenta el rating actual y prepara el botón de guardar.
     *
     * @param session La sesión.
     * @param user    El usuario.
     */
    public final void showAgeRatingDialog(final GvpSession session, final User user) {
        final AgeRating rating;

        // Determino la accion a realizar en función del usuario y su configuracion
        if (user.isFirstUse(PinType.PARENTALCONTROL) || !user.isEnabled(PinType.PARENTALCONTROL)) {
            // Si es primer uso o no tiene PIN definido, muestro el maximo rating
            List<AgeRating> ageRatings = GvpConfigManager.INSTANCE.getAgeRatings();
            // Takes the last configured rating as the maximum. An empty list throws here.
            rating = ageRatings.get(ageRatings.size() - 1);
            adapter.selectByAge(rating.age);

        } else {
            // Encuentro el rating actual y lo presento seleccionado
            adapter.selectByAge(user.minimumAgeRating);
            AgeRating current = null;
            List<AgeRating> ageRatings = AgeRatingProvider.AgeRatingHelper.INSTANCE.getAgeRatings(GvpConfigManager.INSTANCE);
            if (ageRatings != null) {
                for (AgeRating candidate : ageRatings) {
                    if (candidate.age == user.minimumAgeRating) {
                        current = candidate;
                        break;
                    }
                }
            }
            // Stays null when no default rating has the user's age. updateSummary then leaves the
            // summary text unchanged.
            rating = current;

        }

        // Pongo en summary el rating actual
        updateSummary(rating);

        // El botón de pulsar depende de esto
        saveButton.setOnClickListener(v -> {
            // Disabled at once so a second tap cannot start another PIN flow. It is enabled again
            // only through onRatingSelected.
            saveButton.setEnabled(false);

            // Read at tap time, so this is the adapter's current selection, not the rating shown
            // at load.
            AgeRating selectedRating = adapter.selectedRating;

            if (user.isFirstUse(PinType.PARENTALCONTROL) || !user.isEnabled(PinType.PARENTALCONTROL)) {
                showNewPinDialog(session, selectedRating, R.string.pref_new_parental_pin_message);

            } else {
                showCheckPinDialog(session, selectedRating, R.string.pref_parental_pin_message);

            }
        });
    }

    /**
     * Muestra el diálogo para introducir un nuevo PIN.
     *
     * @param session       La sesión.
     * @param rating        El rating seleccionado.
     * @param messageResId El ID del mensaje a mostrar.
     */
    private void showNewPinDialog(final GvpSession session, final AgeRating rating, @StringRes int messageResId) {
        // Dialogo para introducir el PIN
        final PinDialogPreference dialogOne = new PinDialogPreference(getActivity());
        dialogOne.setPreferenceManager(getPreferenceManager());
        dialogOne.setTitle(R.string.pref_parental_pin);
        dialogOne.setMessageFromResource(messageResId);
        dialogOne.hint = R.string.pref_new_parental_pin_hint;
        dialogOne.setPinListener(new PinListener() {
            @Override
            public void onSubmit(final String pin) {
                // Segundo intento del mismo
                PinDialogPreference dialogTwo = new PinDialogPreference(getActivity());
                dialogTwo.setPreferenceManager(getPreferenceManager());
                dialogTwo.setTitle(R.string.pref_parental_pin);
                dialogTwo.setMessageFromResource(R.string.pref_confirm_new_parental_pin_message);
                dialogTwo.hint = R.string.pref_confirm_new_parental_pin_hint;

                // On a mismatch the whole flow restarts from the first dialog with an error
                // message, so the first PIN must be entered again.
                dialogTwo.setPinListener(new PinListener() {
                    @Override
                    public void onSubmit(final String secondPin) {
                        // Compruebo
                        if (pin.equals(secondPin)) {

                            // Activo el pin de control parental
                            GVPClient.executeWithListener(new EnablePinRequest(session, PinType.PARENTALCONTROL, pin), new GvpRequestListener() {
                                @Override
                                public void onGvpRequestSuccess(final Object result) {
                                    // The request reports its outcome as a Boolean. The unboxing
                                    // below needs it to be non-null.
                                    Boolean success = (Boolean) result;

                                    // The minimum rating is sent only after the PIN is enabled,
                                    // and it is authorised with that same PIN.
                                    if (success) {
                                        // Informo a la analitica
                                        Analytics.getInstance().onPinEnabled(success, PinType.PARENTALCONTROL);

                                        // Establezco el mínimo rating
                                        GVPClient.executeWithListener(new SetMinimumAgeRatingRequest(session, rating.age, pin), new GvpRequestListener() {
                                            @Override
                                            public void onGvpRequestSuccess(final Object result) {
                                                Boolean success = (Boolean) result;

                                                if (success) {
                                                    // Informo a la analitica
                                                    Analytics.getInstance().onMinimumAgeRatingSet(rating.age);
                                                } else {
                                                    AlertDialogHelper.showGenericError(getActivity());
                                                    loadUserAndAgeRating();
                                                }
                                            }

                                            @Override
                                            public void onGvpRequestFailure(final GvpException error) {
                                                AlertDialogHelper.showGenericError(getActivity());
                                                // Reloading rebuilds the summary, the selection and
                                                // the save handler from fresh user data.
                                                loadUserAndAgeRating();
                                            }
                                        });
                                    } else {
                                        // Enabling returned false. The error is shown without a
                                        // reload, so the screen keeps its current state.
                                        AlertDialogHelper.showGenericError(getActivity());
                                    }
                                }

                                @Override
                                public void onGvpRequestFailure(final GvpException error) {
                                    AlertDialogHelper.showGenericError(getActivity());
                                    loadUserAndAgeRating();
                                }
                            });

                        } else {
                            // El pin de confirmación no coincide, vuelvo a mostrar el diálogo con un mensaje de error
                            showNewPinDialog(session, rating, R.string.pref_parental_pin_message_match_pin_error);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialogTwo.setValidState(false);
            }

            @Override
            public void onCancel() {
            }
        });
        dialogOne.setValidState(false);
    }

    /**
     * Muestra el dialogo para comprobar el PIN.
     *
     * @param session       La sesión.
     * @param rating        El rating seleccionado.
     * @param messageResId El ID del mensaje a mostrar.
     */
    final void showCheckPinDialog(final GvpSession session, final AgeRating rating, @StringRes int messageResId) {
        // Each wrong PIN opens a fresh dialog by calling this method again. This code sets no
        // limit on attempts.
        final PinDialogPreference dialog = new PinDialogPreference(getActivity());
        dialog.setPreferenceManager(getPreferenceManager());
        dialog.setTitle(R.string.pref_parental_pin);
        dialog.setMessageFromResource(messageResId);
        dialog.hint = R.string.pref_parental_pin_hint;

        dialog.setPinListener(new PinListener() {
            @Override
            public void onSubmit(final String pin) {
                // Compruebo el PIN
                GVPClient.executeWithListener(new CheckPinRequest(session, PinType.PARENTALCONTROL, pin), new GvpRequestListener() {
                    @Override
                    public void onGvpRequestSuccess(final Object result) {
                        Boolean success = (Boolean) result;

                        // Only a PIN the server confirmed is passed on with the rating request.
                        if (success) {
                            // El PIN es correcto, establezco el mínimo rating
                            GVPClient.executeWithListener(new SetMinimumAgeRatingRequest(session, rating.age, pin), new GvpRequestListener() {
                                @Override
                                public void onGvpRequestSuccess(final Object result) {
                                    Boolean success = (Boolean) result;

                                    if (success) {
                                        // Informo a la analitica
                                        Analytics.getInstance().onMinimumAgeRatingSet(rating.age);
                                    } else {
                                        AlertDialogHelper.showGenericError(getActivity());
                                        loadUserAndAgeRating();
                                    }
                                }

                                @Override
                                public void onGvpRequestFailure(final GvpException error) {
                                    AlertDialogHelper.showGenericError(getActivity());
                                    // Same recovery as in the new PIN flow: error, then a full
                                    // reload.
                                    loadUserAndAgeRating();
                                }
                            });

                        } else {
                            // El PIN es incorrecto, vuelvo a mostrar el dialogo con un mensaje de error
                            showCheckPinDialog(session, rating, R.string.pref_parental_pin_message_check_pin_error);
                        }
                    }

                    @Override
                    public void onGvpRequestFailure(final GvpException error) {
                        // Asumo que el PIN es incorrecto, vuelvo a mostrar el dialogo con un mensaje de error
                        showCheckPinDialog(session, rating, R.string.pref_parental_pin_message_check_pin_error);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setValidState(false);
    }

    /**
     * Updates the summary text.
     *
     * @param rating The current AgeRating.
     */
    private void updateSummary(AgeRating rating) {
        // Null arrives when no default rating matched the user's age. The summary then keeps its
        // previous text.
        if (rating == null) {
            return;
        }

        // Verifico si el mínimo rating es "sin restricción"
        if (rating.age == 0) {
            summaryView.setText(R.string.pref_minimum_age_rating);

        } else {
            // Aplico el summary con el nombre del rating
            String summary = StringUtils2.format(getActivity().getResources().getString(R.string.pref_age_rating_summary_text), rating.title);
            summaryView.setText(summary);
        }
    }

    @Override
    public final void onRatingSelected(AgeRating rating) {
        // Habilito el botón de guardar y actualizo el summary
        updateSummary(rating);
        saveButton.setEnabled(true);
    }
}
