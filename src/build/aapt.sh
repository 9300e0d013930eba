#!/bin/bash
# Puts the AARs that Maven copied on the classpath (their classes.jar unpacked into target/classes,
# the test-only ones into target/test-classes) and makes R and the resource package with aapt.
set -e
T=target
rm -rf $T/aar-unpacked
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() packages=()
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
	dir=$T/aar-unpacked/$(basename "$aar" .aar)
	mkdir -p "$dir"
	unzip -q -o "$aar" -d "$dir"
	classes=$T/classes
	case "$aar" in $T/aar-test/*) classes=$T/test-classes ;; esac
	[ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$classes"
	if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
		# aapt v1 does not know aapt2's <id name="x"/> shorthand.
		find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
		res+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
	-F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cz.calnora.meteoradarwidget
PROPS
