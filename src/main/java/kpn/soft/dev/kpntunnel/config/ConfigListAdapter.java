/*
 * Turns a list of ConfigItem entries into list rows, each showing a type icon, the item's name and
 * its type text. getView reuses a recycled row when one is passed in and inflates the layout
 * resource otherwise. getItem and getConfigItem cast the raw list's entries, so the list must hold
 * ConfigItem objects or a ClassCastException follows.
 */
package kpn.soft.dev.kpntunnel.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import swit.speed.play.R;

@SuppressLint("DefaultLocale")
public class ConfigListAdapter extends ArrayAdapter
{
	private Context context;
    private int resource;

    /**
     * The same list given to the superclass. It is read here directly by index.
     */
    private List items;

	public ConfigListAdapter(Context context, int resource, List items)
	{
        super(context, resource, items);

        this.context = context;
        this.resource = resource;
 		this.items = items;
	}

    public ConfigItem getConfigItem(int i)
    {
        return (ConfigItem) items.get(i);
    }

    @Override
	public Object getItem(int i)
	{
        return getConfigItem(i);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
        View view = convertView;
        if (view == null)
        {
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's layout params are not resolved against
            // the list.
            view = inflater.inflate(resource, null);
        }
        
        ConfigItem configItem = (ConfigItem) items.get(position);
        if (configItem != null)
        {
            ImageView imageView = (ImageView) view.findViewById(R.id.file_view_icon);
            TextView titleView = (TextView) view.findViewById(R.id.file_view_title);
            TextView formatView = (TextView) view.findViewById(R.id.file_view_format);
            
            // The type is matched ignoring case. "folder" and "parent directory" get their own
            // icons, and any other type gets the config icon. A null type would throw here.
            if (configItem.getType().equalsIgnoreCase("folder"))
            	    imageView.setImageResource(R.mipmap.ic_folder);
            else if (configItem.getType().equalsIgnoreCase("parent directory"))
            	    imageView.setImageResource(R.mipmap.ic_back);
            else
            	    imageView.setImageResource(R.mipmap.ic_config);
            
            // The text views are null-checked, but the image view above is used without a check.
            if (titleView != null)
        	    titleView.setText(configItem.getName());
            if (formatView != null)
        	    formatView.setText(configItem.getType());
        }

        return view;
	}

}
