package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytadex.go.feedback.widget.FeedbackSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * The module list of the feedback form. Picking an item sets the spinner's label and value and
 * closes the list.
 */
public class SpinnerDialog extends SpinnerPopup implements AdapterView.OnItemClickListener {
    private final FeedbackSpinner spinner;
    private final LinearLayout root;
    private final TextView titleView;
    private final ListView listView;
    private final Button negativeButton;
    private List items = new ArrayList();
    private String selected;

    public SpinnerDialog(FeedbackSpinner spinner, Context context) {
        super(context);
        this.spinner = spinner;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setPadding(32, 24, 32, 24);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        negativeButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        root.addView(titleView);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(negativeButton);
    }

    @Override
    public void setSelected(String item) {
        selected = item;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public void build() {
        listView.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_single_choice, items));
        int index = items.indexOf(selected);
        if (index >= 0) {
            listView.setItemChecked(index, true);
        }
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The field stays highlighted while its list is open.
        spinner.setSelected(true);
    }

    @Override
    public void setNegativeButton(String text, SpinnerCancelListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String label = (String) items.get(position);
        FeedbackSpinner.setDisplayText(spinner, label);
        FeedbackSpinner.setSelectedValue(spinner, FeedbackSpinner.getValues(spinner)[position]);
        spinner.setText(label);
        dismiss();
    }
}
