/*
 * Supplies comparators for ordering preset items by file name, rating or stored order, each usable
 * ascending or descending. Each constant builds a fresh anonymous Comparator, and the chosen
 * direction is captured in the final ascending flag.
 */
package com.mellator.prjM.contenthelpers;

import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;

import java.util.Comparator;

public enum PresetSortType
{
	Alphabetic {

		@Override
		public Comparator<ContentItem<Preset>> getComparator(
				final boolean ascending)
		{
			return new Comparator<ContentItem<Preset>>() {
				@Override
				public int compare(ContentItem<Preset> object1, ContentItem<Preset> object2)
				{
					if(object1 == object2)
						return 0;
					// A null item sorts first when ascending and last when descending; null on the
					// other side mirrors this.
					if(object1 == null)
						return !ascending ? 1 : -1;
					if(object2 == null)
						return ascending ? 1 : -1;
					// File names are compared without regard to case, and the sign flips for
					// descending order.
					return (ascending ? 1 : -1) * object1.getContent()
							.getFileName().compareToIgnoreCase(object2.getContent().getFileName());
				}
			};
		}
		
	},
	
	Rating {

		@Override
		public Comparator<ContentItem<Preset>> getComparator(
				final boolean ascending)
		{
			return new Comparator<ContentItem<Preset>>() {
				@Override
				public int compare(ContentItem<Preset> o1, ContentItem<Preset> o2)
				{
					if(o1 == o2)
						return 0;
					if(o1 == null)
						return !ascending ? 1 : -1;
					if(o2 == null)
						return ascending ? 1 : -1;
					// both non-null
					
					int value = (ascending ? 1 : -1) * Integer.valueOf(o1.getContent().getRating()).compareTo(o2.getContent().getRating());
					// Example: two presets rated 3 with orders 5.0 and 2.0 compare as positive, so
					// the order-2.0 preset comes first whichever direction was asked for.
					if(value == 0) {
						// equal ratings fall back to the ascending stored order
						return Order.getComparator(true).compare(o1, o2);
					} else {
						return value;
					}
				}
			};
		}
		
	},
	
	Order {

		@Override
		public Comparator<ContentItem<Preset>> getComparator(
				final boolean ascending)
		{
			return new Comparator<ContentItem<Preset>>() {
				@Override
				public int compare(ContentItem<Preset> o1, ContentItem<Preset> o2)
				{
					if(o1 == o2)
						return 0;
					// Unlike the other two, nulls always sort first here, whatever the direction.
					if(o1 == null)
						return -1;
					if(o2 == null)
						return 1;
					// both non-null
					
					return (ascending ? 1 : -1) * Double.compare(o1.getContent().getOrder(), o2.getContent().getOrder());
				}
			};
		}
		
	};
	
	public abstract Comparator<ContentItem<Preset>> getComparator(boolean ascending);
}
