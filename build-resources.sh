#!/usr/bin/env bash
# Unpacks the AARs' classes (test ones for the tests) and has aapt make R and the resource apk.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes test-classes generated-sources/r aar
res=() packages=()
for file in aars/*/*.aar; do
	dir=aar/$(basename "$file" .aar)
	rm -rf "$dir"; unzip -qo "$file" -d "$dir"
	[[ $file == aars/test/* ]] && classes=test-classes || classes=classes
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes -x 'META-INF/*'
	[[ $file == aars/test/* ]] && continue
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	[ -s "$dir/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" -A ../src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F kwikkross.ap_
