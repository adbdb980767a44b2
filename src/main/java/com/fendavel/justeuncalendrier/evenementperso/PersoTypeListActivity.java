/*
 * Lists the information types from the shared calendar state that are both visible and models, one
 * row per type with a color strip, symbol, label, optional text and a use button. The
 * IS_MODE_SELECT_MODELE extra picks the mode: in select mode, choosing a type returns its id and
 * label to the caller; otherwise the type is applied as the calendar's custom filter. The editor
 * is started with request code 15515, and whatever id it returns is passed on to this activity's
 * own caller before the list closes. The inline add button appears only when the list is empty,
 * while the menu action can always open the editor for creation.
 */
package com.fendavel.justeuncalendrier.evenementperso;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fendavel.common.FontHelper;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;

import java.util.Collection;
import java.util.Map;

/**
 * Liste l'ensemble des types de détails du calendrier
 */
public class PersoTypeListActivity extends AppCompatActivity  {
    /**
     * Set once in onCreate. It decides whether rows get an edit button and what selectType does
     * with the chosen type.
     */
    private boolean selectMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.information_perso_type_list);

        // récupère l'intent d'origine
        Intent origineParent = getIntent();
        if (origineParent!=null) {
            // A missing extra leaves select mode off, so picking a type applies it as a filter
            // instead of returning it.
            selectMode = origineParent.getBooleanExtra("IS_MODE_SELECT_MODELE", false);
        }

        LinearLayout layoutListeEvenementsPerso = (LinearLayout) findViewById(R.id.evenement_perso_liste_layout);
		
		// construit la liste des types d'évènements persos
        int nbTypesListes = addTypeViews (layoutListeEvenementsPerso);


		// ajoute le titre
		final ActionBar actionBar = getSupportActionBar();
		// Up navigation does not go to a parent activity; getSupportParentActivityIntent closes
		// this screen instead.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.evenement_perso_type_liste_titre);

        //Évènement clic sur bouton	
        Button buttonAdd = (Button) findViewById(R.id.evenement_perso_bt_add);
        if (buttonAdd!=null) {

            // If at least one row was built, the inline add button is hidden and the menu action
            // is the only way to create a type. With an empty list, the button opens the editor in
            // creation mode.
            if (nbTypesListes!=0) {
                buttonAdd.setVisibility(View.GONE);
            }
            else {
                buttonAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openEditor(null);
                    }

                });
            }
        }
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// ajoute l'item de menu d'action
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.information_perso_type_liste_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only action_add is handled here. Every other item, including home, goes to the
		// superclass.
		switch(item.getItemId()) {
			case R.id.action_add:
            	openEditor(null);
				return true;
	    }

		return super.onOptionsItemSelected(item);
	}


    /**
     * Lance la page d'édition d'un type de détail du calendrier
     *
     * @param item     identifiant du type sélectionné, ou null en cas de création
     */
    private void openEditor(Integer item) {
        // A null id tells the editor to create a new type. Its answer comes back through
        // onActivityResult under the same request code.
        Intent intent = new Intent(PersoTypeListActivity.this,  InfoPersoTypeEditActivity.class);
        intent.putExtra("ID_INFO_PERSO_TYPE", item);
        startActivityForResult(intent, 15515);

    }

    /**
     * Returns the number of rows added; separators are not counted. Rows follow the iteration
     * order of the map's values. i follows count minus one, so the first listed type gets parity
     * true.
     */
    private int addTypeViews(LinearLayout layoutListeEvenementsPerso) {
        GlobalDataApplication appState = ((GlobalDataApplication) getApplicationContext());
        CalendarState etatCourant = appState.getCalendarState (null);
        View rangee;
        PersoType typeEvenementCal;
        int colorA = Color.parseColor("#FFcccccc");
        View separator;
        int count = 0;
        Map<Integer,PersoType> listeTypesEvenementsPerso = etatCourant.getCustomFilters();
        if (listeTypesEvenementsPerso!=null) {
            Collection<PersoType> list = listeTypesEvenementsPerso.values();
            if (list!=null) {
                int i=-1;
                for (PersoType value : list) {
                    typeEvenementCal = value;
                    // A type needs both flags set to get a row. A skipped type does not advance i,
                    // so the alternating parity stays regular over the rows actually shown.
                    if (Boolean.TRUE.equals(typeEvenementCal.isVisible()) && typeEvenementCal.isModel()) {
                        i++;
                        count ++;
                        // Parity is true for the 1st, 3rd, 5th… listed row (i = 0, 2, 4).
                        rangee = createTypeRow(typeEvenementCal, i%2==0);

                        layoutListeEvenementsPerso.addView(rangee);
                        separator = new View ( getApplicationContext() );
                        // Full-width, 2-pixel-high grey line, added after every row, the last one
                        // included.
                        separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));
                        separator.setBackgroundColor(colorA);
                        layoutListeEvenementsPerso.addView(separator);
                    }
                }
            }
        }
        return count;
    }


    private View createTypeRow(final PersoType type, boolean pair) {
        // Final so the click listeners below can pass it to selectType.
        final CalendarState etatCourant = ((GlobalDataApplication) getApplicationContext()).getCalendarState (null);
        LinearLayout rangee = new LinearLayout(this);
        rangee.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rangee.setPadding(8, 8, 8, 8);
        rangee.setGravity(Gravity.CENTER_VERTICAL);

        // zone cliquable
        LinearLayout rangeeCliquable = new LinearLayout(this);
        rangeeCliquable.setClickable(true);
        rangeeCliquable.setGravity(Gravity.CENTER_VERTICAL);
        rangeeCliquable.setBackgroundResource(R.drawable.action_bar_bouton_bleu_leger);
        // The weight of 1 lets the clickable zone take all the width the edit button leaves.
        rangeeCliquable.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        rangeeCliquable.setPadding(0, 0, 25, 0);

        // couleur
        View viewCouleur = new View (this);
        viewCouleur.setLayoutParams(new LayoutParams(30, LayoutParams.MATCH_PARENT));
        // 0 means no strip. An unset, empty or unparseable color keeps 0, and so does a parsed
        // fully transparent black (#00000000), because it also equals 0.
        int color = 0;
        if (!TextUtils.isEmpty(type.getColor())) {
            try {
                color = Color.parseColor(type.getColor());
            }
            catch (Exception e) {}
        }
        if (color!=0) {
            viewCouleur.setBackgroundColor(color);

        }
        else {
            viewCouleur.setVisibility(View.GONE);
        }
        rangeeCliquable.addView(viewCouleur);

        // symbole
        TextView symbolView = new TextView(this);
        symbolView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        symbolView.setPadding( 20, 10, 20, 10);

        if (!TextUtils.isEmpty(type.getSymbol())) {
            // The symbol view is styled only when a symbol exists; otherwise GONE removes it from
            // the layout.
            FontHelper.applyStyle(this, symbolView, type, 30, Color.BLACK);
        }
        else {
            symbolView.setVisibility(View.GONE);
        }
        rangeeCliquable.addView(symbolView);

        // libellé
        TextView libellleView = new TextView(this);
        libellleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        libellleView.setPadding( 30, 20, 30, 20);
        libellleView.setText( type.getLibelle());
        libellleView.setTextColor(Color.BLACK);
        rangeeCliquable.addView(libellleView);

        // texte éventuel
        if (!TextUtils.isEmpty(type.getText())) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
            textView.setPadding(30, 20, 30, 20);
            textView.setText("" + type.getText());
            // getTextColorValue returns 0 for a null or unparseable string, so 0 falls back to
            // black. The background falls back to transparent in the same way.
            if (type.getTextColorValue()!=0) {
                textView.setTextColor(type.getTextColorValue());
            }
            else {
                textView.setTextColor(Color.BLACK);
            }
            if (type.getBackgroundColorValue()!=0) {
                textView.setBackgroundColor(type.getBackgroundColorValue());
            }
            else {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }

            rangeeCliquable.addView(textView);
        }

        // bouton utiliser
        Button buttonView = new Button(getApplicationContext() );
        LayoutParams layoutParamsB = new LayoutParams(  LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        layoutParamsB.setMargins((20), 0, 0, 0);
        buttonView.setLayoutParams(layoutParamsB);
        buttonView.setText(R.string.evenement_perso_type_liste_bt_use);
        rangeeCliquable.addView(buttonView);

        // évènement sélectionné
        rangeeCliquable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectType(etatCourant, type);
            }
        });
        // The use button does the same thing as the zone around it, so tapping either one selects
        // the type.
        buttonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectType(etatCourant, type);
            }
        });


        // ajoute
        rangee.addView(rangeeCliquable);

        // bouton éditer
        if (!selectMode ) {
            // In select mode no edit button is added, so rows can only be chosen, not edited.
            Button buttonEditer = new Button(getApplicationContext());
            LayoutParams layoutParamsA = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParamsA.setMargins((0), 0, 0, 0);
            buttonEditer.setLayoutParams(layoutParamsA);
            buttonEditer.setText(R.string.evenement_perso_type_liste_bt_edit);


            // évènement sélectionné
            buttonEditer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openEditor(type.getTypeId());
                }
            });
            rangee.addView(buttonEditer);
        }

        return rangee;
    }

    private void selectType(CalendarState etatCourant, PersoType type) {
        if (selectMode) {
            // A null or zero id sets no result. The activity still finishes, so the caller then
            // receives whatever result was last set, by default RESULT_CANCELED.
            if (type.getTypeId() != null && type.getTypeId()!=0) {
                Intent intent = new Intent();
                intent.putExtra("ID_INFO_PERSO_TYPE", type.getTypeId());
                intent.putExtra("LIBELLE_MODELE", type.getLibelle());
                // The result code is 15515, not RESULT_OK, the same code onActivityResult uses
                // when it passes on the editor's choice.
                setResult(15515, intent);
            }
            // retour à la page précédente
            finish();
        }
        else {
            // saveEvent stores the type as the custom filter and switches the display mode to
            // EVENEMENT_PERSO on the shared state. It does nothing when the state or the type is
            // null.
            InformationPersoRegistry.saveEvent(etatCourant, type);
            finish();
        }
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        // Finishing here and returning null makes Up behave like Back.
        finish();
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, and the activity stays open.
        if (15515 == requestCode) {
            // retour d'une demande de CRUD
            if (data!=null) {
                int idTypeAAppliquer = data.getIntExtra("ID_INFO_PERSO_TYPE", 0);
                String libelle = data.getStringExtra("LIBELLE_MODELE");
                boolean isCreation = data.getBooleanExtra("IS_CREATION", false);
                // A missing id reads as 0 and is not passed on. The list finishes once the editor
                // returns under this request code, even with null data.
                if (idTypeAAppliquer!=0) {
                    // sélection d'un type de personalisation
                    Intent intent = new Intent();
                    intent.putExtra("ID_INFO_PERSO_TYPE", idTypeAAppliquer);
                    intent.putExtra("LIBELLE_MODELE", libelle);
                    intent.putExtra("IS_CREATION", isCreation);

                    setResult(15515, intent);

                }
            }
            finish();
        }
    }
}
